/*
 * Mutable per-chapter flags for fee checks, downloads, purchases and a pending jump target. A
 * caller builds one instance per chapter id, then flips flags through setters and queries them
 * through the matching getters. No method here does work beyond reading or writing fields. Some
 * flags are linked: clearing the buy flag also marks the order handled, and the TWS check combines
 * the download request with the mode.
 */
package v8;

public class ChapterHandleInfo {

    public static final int GOTO_FEE = 1;
    public static final int GOTO_DOWNLOAD = 2;

    public int chapterId;
    /**
     * Starts true, so a new instance reports fee handling as pending until
     * setFeeResultPending(false) is called.
     */
    public boolean needHandleFeeResult = true;
    /**
     * Holds 0, GOTO_FEE or GOTO_DOWNLOAD, written only by the mark and clear methods.
     */
    public int needGotoChapterFeeStatus;
    private boolean needHandleDownload = true;
    private boolean needHandleBuy;
    private boolean orderHandled;
    private boolean ignored;
    private boolean downloadRequested;
    private int mode;

    public ChapterHandleInfo(int chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Seeds downloadRequested, which isNeedEnterTws reads later.
     */
    public ChapterHandleInfo(int chapterId, boolean fromDownload) {
        this(chapterId);
        downloadRequested = fromDownload;
    }

    /**
     * isFeeChecking and getFeeResultFlag both return the same field.
     */
    public boolean isFeeChecking() {
        return needHandleFeeResult;
    }

    public void setFeeResultPending(boolean pending) {
        needHandleFeeResult = pending;
    }

    public boolean getFeeResultFlag() {
        return needHandleFeeResult;
    }

    public boolean isNeedHandleDownload() {
        return needHandleDownload;
    }

    public void setNeedHandleDownload(boolean need) {
        needHandleDownload = need;
    }

    public boolean isNeedHandleBuy() {
        return needHandleBuy;
    }

    public void setNeedHandleBuy(boolean need) {
        needHandleBuy = need;
        // Once clearing the buy flag sets orderHandled, it stays true; setting the buy flag back
        // to true does not reset it.
        if (!need) {
            orderHandled = true;
        }
    }

    public boolean isOrderHandled() {
        return orderHandled;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setDownloadRequested(boolean requested) {
        downloadRequested = requested;
    }

    /**
     * The waiting flag is stored as the ignored flag that isIgnored returns.
     */
    public void setWaitingRefresh(boolean waiting) {
        ignored = waiting;
    }

    public void setRefreshFee(boolean refreshFee) {
    }

    public void setSilent(boolean silent) {
    }

    public void setPlayFlag(boolean play) {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * True only when a download was requested and the mode is non-zero; for example
     * fromDownload=true with mode 0 gives false.
     */
    public boolean isNeedEnterTws() {
        return downloadRequested && mode != 0;
    }

    public void markGotoFee() {
        needGotoChapterFeeStatus = GOTO_FEE;
    }

    public void markGotoDownload() {
        needGotoChapterFeeStatus = GOTO_DOWNLOAD;
    }

    public boolean isGotoFeeChapter() {
        return needGotoChapterFeeStatus == GOTO_FEE;
    }

    public boolean isGotoDownloadChapter() {
        return needGotoChapterFeeStatus == GOTO_DOWNLOAD;
    }

    /**
     * After clearing, both goto checks return false.
     */
    public void clearGoto() {
        needGotoChapterFeeStatus = 0;
    }
}
