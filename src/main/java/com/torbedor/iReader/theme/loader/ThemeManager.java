/*
 * A lazily created singleton that reports the saved theme name and looks up colors, drawables,
 * booleans and dimensions by resource id. The name is read from private SharedPreferences on each
 * call and defaults to default. Every lookup uses the application's own Resources, so the values
 * returned don't depend on the saved name.
 */
package com.torbedor.iReader.theme.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;

public class ThemeManager {
    public static final String DEFAULT_THEME = "default";
    public static final String PREFS_NAME = "theme_manager";
    public static final String KEY_THEME = "current_theme";

    private static volatile ThemeManager sInstance;

    /**
     * Double-checked locking on a volatile field, so only one instance is ever created.
     */
    public static ThemeManager getInstance() {
        if (sInstance == null) {
            synchronized (ThemeManager.class) {
                if (sInstance == null) {
                    sInstance = new ThemeManager();
                }
            }
        }
        return sInstance;
    }

    public String getCurrentTheme() {
        // Read on each call rather than cached, so a value written elsewhere under this key is
        // seen at once.
        SharedPreferences sp = APP.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_THEME, DEFAULT_THEME);
    }

    public boolean isDefaultTheme() {
        return DEFAULT_THEME.equals(getCurrentTheme());
    }

    public Resources getResources() {
        return APP.getAppContext().getResources();
    }

    public int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public boolean getBoolean(int resId) {
        return getResources().getBoolean(resId);
    }

    /**
     * The dimension is rounded to whole pixels, and a nonzero size is never rounded down to 0.
     */
    public int getDimensionPixelSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }
}
