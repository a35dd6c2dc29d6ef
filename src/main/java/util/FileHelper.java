/*
 * Opens a file or an installed app through intents and checks whether a package is installed.
 * openFile and isAppInstalled report a missing target as false. openApp returns false only when no
 * launch intent exists, and an error from startActivity reaches its caller.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class FileHelper {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static boolean openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A name ending in ".apk" gets the package-archive MIME type, so a package installer can
        // handle it. Any other file gets the wildcard type.
        String mime = file.getName().endsWith(".apk") ? APK_MIME : "*/*";
        intent.setDataAndType(Uri.fromFile(file), mime);
        // NEW_TASK lets a non-Activity context start the activity. The grant flag lets the
        // receiver read the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 are enough, because only the lookup's success matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is not installed or has no launcher activity.
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
