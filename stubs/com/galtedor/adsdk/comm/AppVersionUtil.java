// Stand-in for the galtedor ad SDK's app version reader.
package com.galtedor.adsdk.comm;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Reads the app's package info, and answers "" or 0 when the lookup fails.
 */
public class AppVersionUtil {

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }
}
