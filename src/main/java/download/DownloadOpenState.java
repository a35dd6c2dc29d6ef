package download;

/**
 * Set while the book being opened was opened from its download finishing.
 */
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
