/*
 * Supplies the storage roots a file browser starts from and helps with paths under them: the
 * external storage root always comes first, and the book root follows only when it is non-empty,
 * differs from it and exists.
 */
package d7;

import android.os.Environment;

import java.io.File;

import ia.BookDirProvider;

public class FilePathUtil {

    public static String[] getStorageRoots() {
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        String bookRoot = BookDirProvider.getStorageRoot();
        if (bookRoot == null || bookRoot.length() == 0 || bookRoot.equals(external) || !new File(bookRoot).exists()) {
            return new String[]{external};
        }
        return new String[]{external, bookRoot};
    }

    public static boolean canRead(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.canRead();
    }

    public static String getRelativePath(String root, String path) {
        String base = new File(root).getAbsolutePath();
        String full = new File(path).getAbsolutePath();
        if (full.equals(base)) {
            return File.separator;
        }
        // Adding the separator keeps a sibling such as /sdcard2 from matching the root /sdcard, so
        // /sdcard/Books/a.txt becomes /Books/a.txt.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!full.startsWith(prefix)) {
            throw new IllegalArgumentException(path + " is not under " + root);
        }
        return File.separator + full.substring(prefix.length());
    }
}
