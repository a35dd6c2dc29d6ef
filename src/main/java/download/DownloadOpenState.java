/*
 * Singleton holding one volatile boolean, which any thread can read and write without locking.
 */
package download;

public class DownloadOpenState {

    private static final DownloadOpenState INSTANCE = new DownloadOpenState();

    private volatile boolean mOpenedFromDownload;

    public static DownloadOpenState getInstance() {
        return INSTANCE;
    }

    public boolean isOpenedFromDownload() {
        return mOpenedFromDownload;
    }

    public void setOpenedFromDownload(boolean opened) {
        mOpenedFromDownload = opened;
    }
}
