/*
 * Makes a window's status bar transparent on Lollipop and later and lets the layout extend beneath
 * it. Unlike ScreenHelper.applyStatusBarStyle, it replaces the whole system UI visibility value
 * instead of ORing into it, which clears bits such as a light status bar.
 */
package util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtil {

    public static void setStatusBarTransparent(Window window) {
        // On API levels below 21, or for a null window, nothing is changed.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
