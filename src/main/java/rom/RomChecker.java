/*
 * Tells whether the build manufacturer equals either of two names, ignoring case; a null
 * manufacturer matches neither.
 */
package rom;

import android.os.Build;

public class RomChecker {

    public static boolean isXiaomi() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("Redmi");
    }
}
