/*
 * Returns the background color that ConfigMgr holds for the given theme name.
 */
package ed;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class ThemeColor {

    public static int getColor(String themeName) {
        return ConfigMgr.getThemeBgColor(themeName);
    }
}
