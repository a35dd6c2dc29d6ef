/*
 * Puts the window's status bar in translucent mode and adds a plain View along the top of the
 * decor view, sized to the system status bar height, whose visibility and background callers set
 * to tint the area behind the status bar. The view starts hidden until
 * setStatusBarTintEnabled(true) is called.
 */
package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SystemBarTintManager {
    public final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window window = activity.getWindow();
        // With the translucent flag the status bar is drawn over the window, so the tint view
        // placed at the top shows through it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setVisibility(View.GONE);
        // FrameLayout params with TOP gravity keep the view pinned to the top edge of the decor
        // view.
        decorView.addView(mStatusBarTintView);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }

    public void setStatusBarTintResource(int resId) {
        // A resource id of 0 clears the background, since 0 is never a valid resource.
        if (resId == 0) {
            mStatusBarTintView.setBackground(null);
        } else {
            mStatusBarTintView.setBackgroundResource(resId);
        }
    }
}
