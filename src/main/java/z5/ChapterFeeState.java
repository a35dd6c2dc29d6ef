/*
 * Singleton holding fee and download state for a chapter under one lock: pending, auto-order and
 * downloading flags, plus a file path and download URL. reset clears only the three flags. clear
 * also drops the path and URL.
 */
package z5;

public class ChapterFeeState {

    private static final ChapterFeeState INSTANCE = new ChapterFeeState();

    private boolean mPending;
    private boolean mAutoOrder;
    private boolean mDownloading;
    private String mFilePath;
    private String mDownloadUrl;

    public static ChapterFeeState getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isPending() {
        return mPending;
    }

    public synchronized boolean isAutoOrder() {
        return mAutoOrder;
    }

    public synchronized boolean isDownloading() {
        return mDownloading;
    }

    public synchronized String getFilePath() {
        return mFilePath;
    }

    public synchronized String getDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * The file path and download URL survive this call.
     */
    public synchronized void reset() {
        mPending = false;
        mAutoOrder = false;
        mDownloading = false;
    }

    public synchronized void clear() {
        reset();
        mFilePath = null;
        mDownloadUrl = null;
    }
}
