package com.torbedor.iReader.thirdplatform.duoyou;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载文件的目录
 */
public class PathUtils {

    /**
     * The app's own download folder, ending with the separator.
     */
    public static String getDownloadFilePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
