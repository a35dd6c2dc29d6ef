package com.torbedor.iReader.thirdplatform.duoyou;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装包的检查与安装、用浏览器打开地址
 */
public class CommonUtils {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * True when the file is a complete package the system can read.
     */
    public static boolean isApkOk(Context context, String filePath) {
        File file = new File(filePath);
        return file.isFile() && context.getPackageManager().getPackageArchiveInfo(filePath, 0) != null;
    }

    /**
     * Hands the package to the system installer; false when no installer takes it.
     */
    public static boolean installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no browser
        }
    }
}
