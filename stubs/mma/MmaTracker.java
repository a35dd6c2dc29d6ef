// Stand-in for the MMA exposure-tracking SDK that the telrono ad SDK drives; the MMA SDK is not
// here, so tracking is off.
package mma;

import android.view.View;

public class MmaTracker {
    public static boolean isEnabled() {
        return false;
    }

    public static void track(String url, View view) {
    }

    public static void trackWithType(String url, View view, int type) {
    }
}
