package v8;

/**
 * 同步朗读时一章在等的下载、付费或购买：等哪样的结果、结果到了之后要不要先跳到那章、是否接着进入朗读
 */
public class ChapterHandleInfo {

    /** needGotoChapterFeeStatus：章节信息加载完要跳过去看付费 */
    public static final int GOTO_FEE = 1;
    /** needGotoChapterFeeStatus：章节信息加载完要跳过去重新下载 */
    public static final int GOTO_DOWNLOAD = 2;

    public int chapterId;
    /** 还在等这章的付费结果 */
    public boolean needHandleFeeResult = true;
    public int needGotoChapterFeeStatus;
    private boolean needHandleDownload = true;
    private boolean needHandleBuy;
    private boolean orderHandled;
    private boolean ignored;
    private boolean downloadRequested;
    private boolean refreshFee;
    private boolean silent;
    private boolean playFlag;
    /** 下载完进入朗读的方式，0 不进入 */
    private int mode;

    public ChapterHandleInfo(int chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * fromDownload 为 true 时这章是直接去下载（跳过付费检查）
     */
    public ChapterHandleInfo(int chapterId, boolean fromDownload) {
        this(chapterId);
        downloadRequested = fromDownload;
    }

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
     * 等页面刷新时这章的下载、付费回调先不理
     */
    public void setWaitingRefresh(boolean waiting) {
        ignored = waiting;
    }

    public void setRefreshFee(boolean refreshFee) {
        this.refreshFee = refreshFee;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setPlayFlag(boolean play) {
        playFlag = play;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 下载完要进入朗读：下载是为朗读发起的，且进入方式不为 0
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

    public void clearGoto() {
        needGotoChapterFeeStatus = 0;
    }
}
