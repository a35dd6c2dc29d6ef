/*
 * Draws the eye-protection tint by adding a full-size view, tagged and coloured with FILTER_COLOR,
 * to each activity's decor view, and rereads the setting on every start command. While covering,
 * it listens to activity lifecycle callbacks so that each resumed screen gets a layer. mLayers
 * keeps the added views so uncover can remove them, and mCovering keeps the callbacks from being
 * registered twice.
 */
package com.torbedor.iReader.service;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

// While 护眼 is on, lays a warm translucent layer over each of the app's screens; a start with 护眼
// off takes the layers away and stops the service.
public class ScreenFilterService extends Service implements Application.ActivityLifecycleCallbacks {

    /**
     * An ARGB colour with alpha byte 0x33, about 20% opaque. It is also the tag that marks a
     * layer, so a screen can be checked for one.
     */
    public static final int FILTER_COLOR = 0x33FF8C00;

    private final List<View> mLayers = new ArrayList<>();
    private boolean mCovering;

    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, ScreenFilterService.class));
        } catch (Exception e) {
            // Exceptions from startService, such as a refused start while the app is in the
            // background, are logged and dropped.
            LOG.e(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            uncover();
            stopSelf();
            return START_NOT_STICKY;
        }
        // A repeated start while already covering returns at once, so the callbacks are registered
        // only once and the current screen is not covered again.
        if (!mCovering) {
            mCovering = true;
            getApplication().registerActivityLifecycleCallbacks(this);
            // The current activity is covered directly, because it has already resumed and will
            // not trigger onActivityResumed.
            cover(APP.getCurrActivity());
        }
        // START_STICKY lets the system recreate the service after killing it, and the new start
        // command rereads the setting.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        uncover();
        super.onDestroy();
    }

    private void cover(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        ViewGroup screen = (ViewGroup) activity.getWindow().getDecorView();
        // The tag check keeps a second layer off a screen that already has one; for example, an
        // activity that resumes again keeps its single layer.
        if (screen.findViewWithTag(FILTER_COLOR) != null) {
            return;
        }
        View layer = new View(activity);
        layer.setTag(FILTER_COLOR);
        layer.setBackgroundColor(FILTER_COLOR);
        // The layer is added last to the decor view, so it draws over the window's content. It is
        // not clickable, so touches pass through to the content beneath.
        screen.addView(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayers.add(layer);
    }

    private void uncover() {
        if (mCovering) {
            mCovering = false;
            // Unregistering first stops onActivityResumed from adding new layers while the old
            // ones are being removed.
            getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        for (View layer : mLayers) {
            // Layers that no longer have a parent are skipped.
            if (layer.getParent() != null) {
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
        }
        mLayers.clear();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        cover(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the destroyed screen's layer so the list holds no views of dead activities. If the
        // screen has no layer, remove(null) changes nothing.
        mLayers.remove(activity.getWindow().getDecorView().findViewWithTag(FILTER_COLOR));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding returns no interface.
        return null;
    }
}
