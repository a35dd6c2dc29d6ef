/*
 * Reports free bytes at a path through StatFs, giving 0 for null, and passes the SD card check to
 * Util.
 */
package app.storage;

import android.os.StatFs;

import com.torbedor.iReader.tools.Util;

/**
 * 存储工具类
 */
public class StorageUtil {
    /**
     * 获取path路径的可用空间（byte）
     * @param path 路径，为null时返回0
     * @return available size
     */
    public static long getAvailableSize(String path) {
        if (path == null) {
            return 0L;
        }

        StatFs statFs = new StatFs(path);
        // Casting before multiplying avoids int overflow: 4096-byte blocks times 1,000,000 blocks
        // is 4.096e9, beyond the int range.
        return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
    }

    public static boolean isSdcardAvailable() {
        return Util.getSDCardState();
    }
}
