/*
 * True only when ScreenHelper reports a notch and the manufacturer is HUAWEI or HONOR, ignoring
 * case.
 */
package ia;

import android.os.Build;

import util.ScreenHelper;

public class HwCompat {

    public static boolean isHwNotchScreen() {
        return ScreenHelper.sIsNotch && ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER));
    }
}
