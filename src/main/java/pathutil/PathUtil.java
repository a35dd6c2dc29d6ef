package pathutil;

import android.text.TextUtils;

import java.io.File;

/**
 * Whether a path names a book file that can be read.
 */
public class PathUtil {

    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }
}
