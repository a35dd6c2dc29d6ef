/*
 * Checks that a path names a readable, non-empty regular file; both reporting checks return
 * exactly that result.
 */
package bookreport;

import android.text.TextUtils;

import java.io.File;

public class BookFileChecker {

    public static boolean isValid(String bookPath) {
        if (TextUtils.isEmpty(bookPath)) {
            return false;
        }
        File file = new File(bookPath);
        // A directory, a missing file or a zero-length file fails.
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    public static boolean shouldReport(String bookPath) {
        return isValid(bookPath);
    }

    public static boolean needReport(String bookPath) {
        return isValid(bookPath);
    }
}
