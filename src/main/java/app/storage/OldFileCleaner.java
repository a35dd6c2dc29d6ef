/*
 * Deletes the oldest files with a given name suffix in one directory once their count reaches a
 * limit. The constructor fixes directory, suffix, limit and deletion count and rejects a deletion
 * count above the limit. cleanOldFiles lists matching files, sorts them oldest first by
 * modification time and deletes the first removeCount.
 */
package app.storage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 本地文件清理
 */
public class OldFileCleaner {
    public File directory;
    public int maxCount;
    public int removeCount;
    public String suffix;

    public OldFileCleaner(File directory, String suffix, int maxCount, int removeCount) {
        this.directory = directory;
        this.suffix = suffix;
        this.maxCount = maxCount;
        this.removeCount = removeCount;
        if (removeCount > maxCount) {
            throw new IllegalArgumentException("清理长度大于总长度");
        }
    }

    public void cleanOldFiles() {

        File[] children = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(suffix);
            }
        });
        // listFiles returns null when the directory is missing or unreadable. Cleanup starts at
        // exactly maxCount matching files, not only above it.
        if (children == null || children.length < maxCount) {
            return;
        }
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                // 按时间从旧到新排
                if (o1.lastModified() > o2.lastModified()) {
                    return 1;
                }
                if (o2.lastModified() > o1.lastModified()) {
                    return -1;
                }
                return 0;
            }
        });
        // Length is at least maxCount and removeCount is at most maxCount, so indexes stay in
        // range; e.g. limit 50, remove 10, 50 files: the 10 oldest are deleted. Failed deletes are
        // ignored.
        for (int i = 0; i < removeCount; i++) {
            children[i].delete();
        }
    }
}
