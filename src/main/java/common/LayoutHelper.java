/*
 * Makes an activity draw edge to edge under a transparent status bar with dark status icons, and
 * reads navigation bar facts from framework resources. applyImmersive, setTranslucentStatusBar and
 * setupStatusBar all delegate to applyLayout, so the three behave identically.
 */
package common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class LayoutHelper {

    public static void applyLayout(Activity activity) {
        Window window = activity.getWindow();
        // The translucent-status flag must be cleared, and drawing of system bar backgrounds
        // enabled, for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend under the status bar with
        // stable insets, and LIGHT_STATUS_BAR draws the status icons dark for light backgrounds.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void applyImmersive(Activity activity) {
        applyLayout(activity);
    }

    public static void setTranslucentStatusBar(Activity activity) {
        applyLayout(activity);
    }

    public static void setupStatusBar(Activity activity) {
        applyLayout(activity);
    }

    public static boolean hasNavigationBar(Activity activity) {
        int resId = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // config_showNavigationBar is a framework bool; if it cannot be found, the result is
        // false.
        return resId > 0 && activity.getResources().getBoolean(resId);
    }

    public static int getNavigationBarHeight(Activity activity) {
        // If the framework dimen is missing, the height is 0.
        int resId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
