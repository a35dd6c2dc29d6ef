/*
 * Tracks display cutout safe insets and prepares windows to draw under the cutout and the status
 * bar. initWindow sets short-edges cutout mode on P and later, reads the current insets and
 * installs a listener that updates the static state on each inset dispatch. That state is shared
 * by the whole process and reflects the last window that reported. fitWindow and
 * applyStatusBarStyle call initWindow and then request insets again, so the listener fires.
 */
package util;

import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torbedor.iReader.app.APP;

public class ScreenHelper {

    /**
     * These three flags are always assigned the same value together.
     */
    public static boolean isNotchScreen = false;
    public static boolean hasNotch = false;
    public static boolean sIsNotch = false;
    public static int notchHeight = 0;
    public static boolean isImmersive = false;

    /**
     * Holds safe insets in pixels, in the order left, top, right, bottom.
     */
    private static final int[] sSafeInsets = new int[4];

    private static void updateInsets(WindowInsets insets) {
        // Before P there is no cutout API, so the fields keep their defaults of false and 0.
        if (insets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        // A cutout with no bounding rects does not count as a notch, but its safe insets are still
        // copied.
        boolean notch = cutout != null && !cutout.getBoundingRects().isEmpty();
        isNotchScreen = notch;
        hasNotch = notch;
        sIsNotch = notch;
        if (cutout != null) {
            sSafeInsets[0] = cutout.getSafeInsetLeft();
            sSafeInsets[1] = cutout.getSafeInsetTop();
            sSafeInsets[2] = cutout.getSafeInsetRight();
            sSafeInsets[3] = cutout.getSafeInsetBottom();
        } else {
            sSafeInsets[0] = sSafeInsets[1] = sSafeInsets[2] = sSafeInsets[3] = 0;
        }
        // The notch height is the top safe inset, so an 80 px top cutout gives 80.
        notchHeight = sSafeInsets[1];
    }

    public static void initWindow(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
        View decorView = window.getDecorView();
        // getRootWindowInsets is null before the view is attached, and then only the listener
        // fills in the state.
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets != null) {
            updateInsets(insets);
        }
        // Replaces any earlier listener on the decor view. Returning the view's own result keeps
        // its default inset handling.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
                updateInsets(windowInsets);
                return v.onApplyWindowInsets(windowInsets);
            }
        });
    }

    public static void fitWindow(Window window, View view) {
        initWindow(window);
        if (view != null) {
            // Makes the view pad itself by the system insets when they are next applied.
            view.setFitsSystemWindows(true);
            view.requestApplyInsets();
        }
    }

    public static void applyStatusBarStyle(Window window, View content) {
        if (window == null) {
            return;
        }
        initWindow(window);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // ORs the layout flags into the existing visibility bits, so other bits survive while
        // content is laid out behind the status bar.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        isImmersive = true;
        if (content != null) {
            content.requestApplyInsets();
        }
    }

    public static int[] getScreenSize() {
        DisplayMetrics metrics = APP.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int[] getSafeInsets() {
        // Returns a copy, so callers cannot change the shared array.
        return sSafeInsets.clone();
    }

    public static int[] getScreenInsets() {
        return getSafeInsets();
    }

    public static int getLeftInset() {
        return sSafeInsets[0];
    }

    public static boolean needSidePadding() {
        // True when there is a cutout inset on the left or right, as with a notch in landscape.
        return sSafeInsets[0] > 0 || sSafeInsets[2] > 0;
    }
}
