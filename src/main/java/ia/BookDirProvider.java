package ia;

import android.os.Environment;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.Util;

import java.io.File;

/**
 * 书籍相关的存储目录：应用的根目录（PATH）所在的存储，与浏览本地书籍的起点
 */
public class BookDirProvider {

    /**
     * True when the app's root folder exists and can be written.
     */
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

    /**
     * The folder that holds the app's root folder, ending with the separator.
     */
    public static String getStorageRoot() {
        return new File(PATH.getRootDir()).getParent() + File.separator;
    }

    /**
     * Where browsing for local books starts: the shared storage when mounted, else the app's
     * storage; ends with the separator.
     */
    public static String getRootDir() {
        if (hasSdcard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        return getStorageRoot();
    }

    /**
     * Files the app downloads all lie under its root folder.
     */
    public static String getDownloadDir() {
        return PATH.getRootDir();
    }
}
