package rom;

import android.os.Build;

/**
 * 手机厂商的系统
 */
public class RomChecker {

    public static boolean isXiaomi() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("Redmi");
    }
}
