/*
 * Answers storage questions around the app root directory from PATH. isReady checks that the root
 * is a writable directory, and isStorageAvailable gives the same answer. getRootDir returns the
 * external storage root when an SD card is reported, and otherwise the root's parent. The download
 * directory is the root itself.
 */
package ia;

import android.os.Environment;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.Util;

import java.io.File;

public class BookDirProvider {

    public static boolean isReady() {
        File root = new File(PATH.getRootDir());
        return root.isDirectory() && root.canWrite();
    }

    public static boolean isStorageAvailable() {
        return isReady();
    }

    public static boolean hasSdcard() {
        return Util.getSDCardState();
    }

    public static String getStorageRoot() {
        // Appends a separator to the root's parent; for example, a root of "/x/app" gives "/x/".
        return new File(PATH.getRootDir()).getParent() + File.separator;
    }

    public static String getRootDir() {
        if (hasSdcard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        return getStorageRoot();
    }

    public static String getDownloadDir() {
        return PATH.getRootDir();
    }
}
