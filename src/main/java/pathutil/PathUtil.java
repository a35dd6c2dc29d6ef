/*
 * A path counts as valid only when it is non-empty and names an existing, readable regular file; a
 * directory fails.
 */
package pathutil;

import android.text.TextUtils;

import java.io.File;

public class PathUtil {

    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }
}
