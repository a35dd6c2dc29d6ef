package appinfo;

import com.torbedor.utils.ContextUtils;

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
