package com.torbedor.iReader.app;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import com.torbedor.iReader.app.ui.SystemBarTintManager;

/**
 * 状态栏与导航栏：着色、全屏、导航栏的隐藏与显示
 */
public class SystemBarUtil {

    private static final int NAVIGATION_HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static int sDefaultNavigationBarColor = Color.BLACK;

    /**
     * 记下系统默认的导航栏颜色，恢复时用
     */
    public static void setDefaultNavigationBarColor(int color) {
        sDefaultNavigationBarColor = color;
    }

    /**
     * 给全屏页面的状态栏着色器，enabled 决定是否先画出状态栏底色
     */
    public static SystemBarTintManager getSystemBar(Activity activity, boolean enabled) {
        SystemBarTintManager manager = new SystemBarTintManager(activity);
        manager.setStatusBarTintEnabled(enabled);
        manager.setStatusBarTintColor(Color.TRANSPARENT);
        return manager;
    }

    /**
     * 阅读页用的状态栏着色器，开始时不画底色
     */
    public static SystemBarTintManager getReadColorSystemBar(Activity activity) {
        return getSystemBar(activity, false);
    }

    public static void setSystemBarEnabled(SystemBarTintManager manager, boolean enabled) {
        if (manager != null) {
            manager.setStatusBarTintEnabled(enabled);
        }
    }

    /**
     * 非全屏：显示状态栏和导航栏，导航栏回到默认颜色
     */
    public static void setSystemBarNoFull(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | NAVIGATION_HIDDEN_FLAGS));
        window.setNavigationBarColor(sDefaultNavigationBarColor);
    }

    /**
     * 隐藏导航栏，从屏幕边缘滑动时临时出现
     */
    public static void closeNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | NAVIGATION_HIDDEN_FLAGS);
    }

    public static void openNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~NAVIGATION_HIDDEN_FLAGS);
    }

    /**
     * 打开菜单前先让导航栏出来，菜单按导航栏在时的位置布局
     */
    public static void openNavigationBarForShowMenu(Activity activity) {
        openNavigationBar(activity);
    }
}
