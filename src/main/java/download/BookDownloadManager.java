/*
 * Singleton that reports a path's download state and cancels a path's download by delegating to
 * DownloadManager2.
 */
package download;

import c6.DownloadManager2;
import q9.ReceiveCallback;

public class BookDownloadManager {

    private static final BookDownloadManager INSTANCE = new BookDownloadManager();

    public static BookDownloadManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(ReceiveCallback callback) {
    }

    public boolean isDownloading(String path) {
        return path != null && DownloadManager2.getInstance().isDownloading(path);
    }

    public void cancelDownload(String path) {
        // A null path is ignored. The download is looked up twice: once to check that it exists
        // and once to cancel it.
        if (path != null && DownloadManager2.getInstance().getDownload(path) != null) {
            DownloadManager2.getInstance().getDownload(path).cancel();
        }
    }
}
