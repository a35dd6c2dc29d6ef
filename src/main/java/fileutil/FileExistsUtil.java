/*
 * True only for a non-empty path naming an existing regular file; a directory gives false.
 */
package fileutil;

import android.text.TextUtils;

import java.io.File;

public class FileExistsUtil {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
