/*
 * Singleton that asks DownloadManager2 whether a path is downloading. It answers false for a null
 * path without asking.
 */
package download;

import c6.DownloadManager2;

public class DownloadTaskManager {

    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    public boolean isDownloading(String path) {
        return path != null && DownloadManager2.getInstance().isDownloading(path);
    }
}
