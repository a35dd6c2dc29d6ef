/*
 * Tells whether the device maker in Build.MANUFACTURER matches either of two names, ignoring case,
 * and returns false when it is null.
 */
package he;

import android.os.Build;

public class RomUtil {

    public static boolean isEmui() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer));
    }
}
