/*
 * Stores the app's mode (normal, lite or free) and a free-ad flag in SPHelper and answers mode
 * questions by reading them on every call. changeMode stores a new mode, clears the free tabs and
 * sends a local broadcast so receivers can react; requestSetFree only starts a FreeModeRequest
 * with the given callback. It also opens the VIP channel page in the browser and limits the exit
 * dialog to once per 24 hours in normal mode.
 */
package com.torbedor.iReader.free;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;

import free.FreeModeInfo;
import free.FreeModeRequest;

import web.Browser;

public class FreeControl {

    /**
     * Stored mode codes; a stored code that matches none of these is treated as neither free nor
     * lite, and as not normal.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_LITE = 2;
    public static final int MODE_FREE = 5;

    public static final String ACTION_FREE_MODE_CHANGE = "com.torbedor.iReader.free.FreeModeBroadCast";
    public static final String KEY_INTENT_FREE_MODE = "intentFreeMode";

    private static final String KEY_CURRENT_MODE = "free_control_current_mode";
    private static final String KEY_FREE_AD = "free_control_free_ad";
    private static final String KEY_EXIT_DIALOG_SHOW_TIME = "free_control_exit_dialog_show_time";
    /**
     * 24 hours in milliseconds, which is 86,400,000.
     */
    private static final long EXIT_DIALOG_INTERVAL = 24 * 60 * 60 * 1000L;

    private static volatile FreeControl sInstance;

    private FreeControl() {
    }

    public static FreeControl getInstance() {
        if (sInstance == null) {
            synchronized (FreeControl.class) {
                if (sInstance == null) {
                    sInstance = new FreeControl();
                }
            }
        }
        return sInstance;
    }

    public int getCurrentMode() {
        // Read from preferences each time, so the value never goes stale after changeMode.
        return SPHelper.getInstance().getInt(KEY_CURRENT_MODE, MODE_NORMAL);
    }

    public boolean isCurrentFreeMode() {
        return getCurrentMode() == MODE_FREE;
    }

    public boolean isCurrentLiteMode() {
        return getCurrentMode() == MODE_LITE;
    }

    /**
     * Welfare is shown exactly when the app is in free mode.
     */
    public boolean isShowWelfare() {
        return isCurrentFreeMode();
    }

    public boolean isFreeAd() {
        return SPHelper.getInstance().getBoolean(KEY_FREE_AD, false);
    }

    public boolean isFreeAdNotValid() {
        return !isFreeAd();
    }

    /**
     * Free mode with the free-ad flag unset gives true; since the flag defaults to false, free
     * mode shows ads until the flag is stored.
     */
    public boolean isFreeModeAndShowAd() {
        return isCurrentFreeMode() && !isFreeAd();
    }

    public void jump2Order() {
        // Uses the current activity; nothing opens when there is none.
        jump2Order(APP.getCurrActivity());
    }

    public void jump2Order(Activity activity) {
        if (activity != null) {
            Browser.open(activity, URL.URL_CHANNEL_VIP, false);
        }
    }

    public void requestSetFree(int mode, FreeModeRequest.FreeControlCallback callback) {
        new FreeModeRequest(mode, callback).start();
    }

    public void changeMode(FreeModeInfo freeModeInfo) {
        // A null info or an unchanged mode does nothing, so repeating a value sends no broadcast.
        if (freeModeInfo == null || freeModeInfo.mode == getCurrentMode()) {
            return;
        }
        // Saved before the broadcast so that receivers calling getCurrentMode see the new mode.
        SPHelper.getInstance().setInt(KEY_CURRENT_MODE, freeModeInfo.mode);
        // the free tabs are built again under the new mode
        MainTabConfig.clearFreeTabs();
        Intent intent = new Intent(ACTION_FREE_MODE_CHANGE);
        intent.putExtra(KEY_INTENT_FREE_MODE, freeModeInfo.mode);
        // A local broadcast reaches only this app's receivers for ACTION_FREE_MODE_CHANGE, with
        // the mode under KEY_INTENT_FREE_MODE.
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    public boolean needShowExitDialog() {
        // Only normal mode ever shows the exit dialog.
        if (getCurrentMode() != MODE_NORMAL) {
            return false;
        }
        long last = SPHelper.getInstance().getLong(KEY_EXIT_DIALOG_SHOW_TIME, 0);
        // With nothing saved, last is 0 and the dialog is due. abs also treats a stored time a day
        // or more in the future, after the clock was set back, as due.
        return Math.abs(System.currentTimeMillis() - last) >= EXIT_DIALOG_INTERVAL;
    }

    public void saveExitDialogShowTime() {
        // Call this after showing the dialog; until it is called, needShowExitDialog keeps
        // returning true.
        SPHelper.getInstance().setLong(KEY_EXIT_DIALOG_SHOW_TIME, System.currentTimeMillis());
    }
}
