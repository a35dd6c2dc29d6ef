/*
 * Returns the app's download directory with a trailing separator, so a file name can be appended
 * straight away.
 */
package com.torbedor.iReader.thirdplatform.duoyou;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {

    public static String getDownloadFilePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // When external app storage is unavailable, a Download folder under internal files is used
        // instead; mkdirs creates it if it is missing, and its result is not checked.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
