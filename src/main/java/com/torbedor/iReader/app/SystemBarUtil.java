/*
 * Adjusts an activity's system bars: it creates status-bar tint managers with a transparent tint
 * and toggles the full-screen and hidden-navigation flags on the window's decor view. Each flag
 * change reads the current visibility bits and sets or clears only the relevant ones, so other
 * bits stay as they were. setSystemBarNoFull also restores the navigation bar to the stored
 * default color.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import com.torbedor.iReader.app.ui.SystemBarTintManager;

public class SystemBarUtil {

    /**
     * Hide-navigation combined with sticky immersive mode; every method here sets or clears both
     * bits together.
     */
    private static final int NAVIGATION_HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Color that setSystemBarNoFull gives the navigation bar; black until
     * setDefaultNavigationBarColor changes it.
     */
    private static int sDefaultNavigationBarColor = Color.BLACK;

    public static void setDefaultNavigationBarColor(int color) {
        sDefaultNavigationBarColor = color;
    }

    /**
     * enabled only turns the tint on or off; the tint color is always set to transparent here,
     * whatever enabled is.
     */
    public static SystemBarTintManager getSystemBar(Activity activity, boolean enabled) {
        SystemBarTintManager manager = new SystemBarTintManager(activity);
        manager.setStatusBarTintEnabled(enabled);
        manager.setStatusBarTintColor(Color.TRANSPARENT);
        return manager;
    }

    public static SystemBarTintManager getReadColorSystemBar(Activity activity) {
        return getSystemBar(activity, false);
    }

    public static void setSystemBarEnabled(SystemBarTintManager manager, boolean enabled) {
        if (manager != null) {
            manager.setStatusBarTintEnabled(enabled);
        }
    }

    public static void setSystemBarNoFull(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // Clears the full-screen flag and both navigation flags in one step while keeping every
        // other visibility bit.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | NAVIGATION_HIDDEN_FLAGS));
        window.setNavigationBarColor(sDefaultNavigationBarColor);
    }

    public static void closeNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // ORs the flags in, so calling this again changes nothing.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | NAVIGATION_HIDDEN_FLAGS);
    }

    public static void openNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Clears only the navigation flags and leaves a full-screen flag as it was, unlike
        // setSystemBarNoFull.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~NAVIGATION_HIDDEN_FLAGS);
    }

    public static void openNavigationBarForShowMenu(Activity activity) {
        openNavigationBar(activity);
    }
}
