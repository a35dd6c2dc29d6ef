package fileutil;

import android.text.TextUtils;

import java.io.File;

/**
 * Whether a book file is there.
 */
public class FileExistsUtil {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
