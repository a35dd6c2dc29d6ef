package appinfo;

import com.torbedor.utils.ContextUtils;

/**
 * 应用的安装来源（安装它的应用市场的包名），不知道时为 null
 */
public class AppInfoSource {

    public static String getInfo() {
        try {
            return ContextUtils.getContext().getPackageManager()
                    .getInstallerPackageName(ContextUtils.getContext().getPackageName());
        } catch (Exception e) {
            return null;
        }
    }
}
