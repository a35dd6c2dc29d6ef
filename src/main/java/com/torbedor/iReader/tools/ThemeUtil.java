/*
 * Static helpers that build theme-dependent backgrounds and colours through
 * ThemeManager.getInstance(). The three window, title bar and content background getters share one
 * boolean theme flag. When it is set, each builds a new ThemeGradientDrawable from the same three
 * theme colours. Otherwise each loads a themed drawable. The checkbox helper mixes a colour from
 * the context's theme attributes with a ThemeManager colour.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.kwad.sdk.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

import drawable.ThemeGradientDrawable;

public class ThemeUtil {

    /**
     * Reads a boolean from the current theme on each call, so the answer follows theme changes.
     */
    public static boolean needAddStatusCover() {
        boolean isNeed = ThemeManager.getInstance().getBoolean(com.vellelor.iReaderFree.R.bool.theme_need_add_statuscover);
        return isNeed;
    }

    public static Drawable getThemeBackground() {
        Drawable background;
        // This same flag is read by getTitleBarBackground and getContentBackground, so all three
        // switch between gradient and drawable together.
        boolean isNeed = ThemeManager.getInstance().getBoolean(com.vellelor.iReaderFree.R.bool.theme_window_background_gradient);
        if (isNeed) {
            int startColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_start_color);
            int centerColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_center_color);
            int endColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_end_color);
            // The gradient path builds a new drawable on every call from the theme's start, center
            // and end colours.
            background = new ThemeGradientDrawable(startColor, centerColor, endColor);
        } else {
            background = ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.theme_window_background);
        }
        return background;
    }

    /**
     * Reads exactly the same resources as getThemeBackground, so in either branch it yields the
     * same background as that method.
     */
    public static Drawable getTitleBarBackground() {
        Drawable background;
        boolean isNeed = ThemeManager.getInstance().getBoolean(com.vellelor.iReaderFree.R.bool.theme_window_background_gradient);
        if (isNeed) {
            int startColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_start_color);
            int centerColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_center_color);
            int endColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_end_color);
            background = new ThemeGradientDrawable(startColor, centerColor, endColor);
        } else {
            background = ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.theme_window_background);
        }

        return background;
    }

    public static Drawable getContentBackground() {
        Drawable background;
        boolean isNeed = ThemeManager.getInstance().getBoolean(com.vellelor.iReaderFree.R.bool.theme_window_background_gradient);
        if (isNeed) {
            int startColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_start_color);
            int centerColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_center_color);
            int endColor = ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_window_gradient_end_color);
            background = new ThemeGradientDrawable(startColor, centerColor, endColor);
        } else {
            // This fallback resource is the only point where the content background differs from
            // the window background.
            background = ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.theme_content_background);
        }

        return background;
    }

    public static Drawable getThemeButtonBackground() {
        return ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.button_click_bg_1);
    }

    public static Drawable getStatusBarBackground() {
        return ThemeManager.getInstance().getDrawable(com.vellelor.iReaderFree.R.drawable.theme_statusbar_background);
    }

    /**
     * A null view is ignored. Otherwise the view gets the result of getThemeBackground, which on
     * the gradient path is a new drawable per call.
     */
    public static void setViewBackground(View view) {
        if (view == null) {
            return;
        }
        Drawable themeBackground = getThemeBackground();
        view.setBackgroundDrawable(themeBackground);
    }

    /**
     * ColorStateList checks the states in order and uses the first that matches. The unchecked
     * colour comes from the theme's colorControlNormal attribute, and the checked colour from the
     * theme font colour.
     */
    public static ColorStateList createCheckboxColorStateList(Activity activity) {
        // The state list, from highest to lowest precedence.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},    // Unchecked
                new int[]{android.R.attr.state_checked},     // Checked
        };
        //注意两种颜色的顺序一一对应
        int[] colors = new int[]{
                getThemeAttrColor(activity, R.attr.colorControlNormal),
                ThemeManager.getInstance().getColor(com.vellelor.iReaderFree.R.color.theme_color_font),
        };

        // The states and colors arrays are paired by index, so both arrays must keep the same
        // order and length.
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    @android.support.annotation.ColorInt
    public static int getThemeAttrColor(Context context, @android.support.annotation.AttrRes final int attr) {
        // With a null AttributeSet, the attribute is resolved only from the context's current
        // theme.
        final TypedArray a = context.obtainStyledAttributes(null, new int[]{attr});
        try {
            // If the attribute is not defined in the theme, the default 0 (fully transparent) is
            // returned.
            return a.getColor(0, 0);
        } finally {
            if (a != null) {
                // Recycling in finally returns the TypedArray even when getColor throws.
                a.recycle();
            }
        }
    }
}
