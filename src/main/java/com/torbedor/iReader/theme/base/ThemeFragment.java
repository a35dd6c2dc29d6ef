/*
 * A fragment base that reapplies theme values to its registered views and can listen to a local
 * broadcast. Subclasses supply an IntentFilter and handle the received intents; the receiver is
 * registered in onCreate and unregistered in onDestroy. A view registered on its own is passed
 * onThemeChanged if it implements the listener. A view registered with an attribute and resource
 * id gets that value at once and again on every theme change.
 */
package com.torbedor.iReader.theme.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends Fragment implements OnThemeChangedListener {

    /**
     * Views that are passed the theme callback; a view already in the list is not added twice.
     */
    private final List<View> mThemeViews = new ArrayList<>();
    /**
     * Each entry is view, attribute name and resource id; one view may appear several times with
     * different attributes.
     */
    private final List<Object[]> mThemeAttrs = new ArrayList<>();
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = getIntentFilter();
        // A null filter means no receiver is made. The mReceiver check stops a repeated onCreate
        // from registering twice, and the application context is used for the same manager here
        // and in onDestroy.
        if (filter != null && mReceiver == null && getContext() != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handlerReceive(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(mReceiver);
            // Clearing the field lets a later onCreate register a new receiver.
            mReceiver = null;
        }
    }

    protected IntentFilter getIntentFilter() {
        return null;
    }

    protected void handlerReceive(Context context, Intent intent) {
    }

    public boolean showUpdateOnlyForce() {
        return true;
    }

    public void addThemeView(View view) {
        if (view != null && !mThemeViews.contains(view)) {
            mThemeViews.add(view);
        }
    }

    public void addThemeView(View view, String attr, int resId) {
        if (view == null || attr == null) {
            return;
        }
        mThemeAttrs.add(new Object[]{view, attr, resId});
        // Applied at once, so the view shows the current theme values before any change event
        // arrives.
        applyThemeAttr(view, attr, resId);
    }

    private static void applyThemeAttr(View view, String attr, int resId) {
        ThemeManager theme = ThemeManager.getInstance();
        // Only textColor on a TextView, background and paddingBottom are handled; any other name,
        // or textColor on another view type, does nothing.
        if ("textColor".equals(attr) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getColor(resId));
        } else if ("background".equals(attr)) {
            view.setBackground(theme.getDrawable(resId));
        } else if ("paddingBottom".equals(attr)) {
            // Only the bottom padding is replaced; the other three sides keep their current
            // values.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    theme.getDimensionPixelSize(resId));
        }
    }

    @Override
    public void onThemeChanged(boolean isInit) {
        for (View view : mThemeViews) {
            if (view instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) view).onThemeChanged(isInit);
            }
        }
        for (Object[] themeAttr : mThemeAttrs) {
            // The resource id was boxed as an Integer in the array and is unboxed here.
            applyThemeAttr((View) themeAttr[0], (String) themeAttr[1], (Integer) themeAttr[2]);
        }
    }
}
