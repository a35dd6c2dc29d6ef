package ed;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 阅读主题的颜色：按主题名（如 "theme_bg2"）取它的底色
 */
public class ThemeColor {

    public static int getColor(String themeName) {
        return ConfigMgr.getThemeBgColor(themeName);
    }
}
