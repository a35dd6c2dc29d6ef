/*
 * Stores, reads, checks and deletes one UTF-8 text file per backup type in the app's internal
 * files directory. getBackupPath maps TYPE_TOKEN and TYPE_GUIDE to their file names and returns
 * null for any other type, which every other method treats as failure. Writing and reading also
 * require BookDirProvider.isReady().
 */
package app.support;

import android.support.annotation.Nullable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import ia.BookDirProvider;
import util.StringUtil;

import java.io.File;

/**
 * 备份数据到本地文件，并提供读取与删除
 *
 */
public class LocalDbFiles {
    public static final int TYPE_TOKEN = 1;
    public static final int TYPE_GUIDE = 2;

    public LocalDbFiles() {
        // Throwing here keeps the class static-only, because any instantiation fails.
        throw new AssertionError();
    }

    public static final String TOKEN_DB_FILE = "token.db";
    public static final String GUIDE_DB_FILE = "guide.db";

    public static boolean backUpToFile(int type, String data) {
        // Empty data is refused, so a backup file is never written with no content.
        if (StringUtil.isEmpty(data) || !BookDirProvider.isReady())
            return false;
        String path = getBackupPath(type);
        if (path == null)
            return false;
        try {
            return FILE.writeFile(data.getBytes("utf-8"), path);
        } catch (Exception e) {
            LOG.E("backUpToFile", "getBytes error");
        }
        return false;
    }

    public static boolean deleteBackup(int type) {
        String path = getBackupPath(type);
        // Deletion, like backupExists, skips the BookDirProvider readiness check that writing and
        // reading apply.
        return (path != null && FILE.delete(path));
    }

    @Nullable
    public static String getBackupPath(int type) {
        String filename = null;
        switch (type) {
            case TYPE_TOKEN:
                filename = TOKEN_DB_FILE;
                break;
            case TYPE_GUIDE:
                filename = GUIDE_DB_FILE;
                break;
        }
        if (filename == null)
            return null;
        return APP.getAppContext().getFilesDir() + File.separator + filename;
    }

    public static boolean backupExists(int type) {
        String path = getBackupPath(type);
        return (path != null && FILE.isExist(path));
    }

    public static String readBackup(int type) {
        if (!BookDirProvider.isReady())
            return null;
        String path = getBackupPath(type);
        if (path == null)
            return null;
        return FILE.read(path);
    }
}
