/*
 * Helpers for a downloaded APK and for opening a URL: checking that the file can be read as a
 * package, starting the system installer, and starting a browser view. Both starts add the
 * new-task flag so a context that is not an activity can launch them.
 */
package com.torbedor.iReader.thirdplatform.duoyou;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class CommonUtils {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static boolean isApkOk(Context context, String filePath) {
        File file = new File(filePath);
        // The file must exist as a regular file, and the package manager must be able to read
        // package info from it, or the result is false.
        return file.isFile() && context.getPackageManager().getPackageArchiveInfo(filePath, 0) != null;
    }

    public static boolean installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), APK_MIME);
        // Read-URI permission is granted to the installer that receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Returns false instead of throwing when no activity can take the intent or the start
        // fails.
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
        // Any failure to start is caught and ignored, so the caller gets no sign that nothing
        // opened.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no browser
        }
    }
}
