package he;

import android.os.Build;

/**
 * 手机系统（厂商定制）的判断
 */
public class RomUtil {

    /**
     * 华为、荣耀的 EMUI
     */
    public static boolean isEmui() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null && ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer));
    }
}
