package tracker;

/**
 * 书架上弹窗与引导的状态：同一时间只让一个弹窗或引导出现
 */
public class BookShelfTracker {

    private static final BookShelfTracker sInstance = new BookShelfTracker();

    private volatile boolean mDialogShowing;
    private volatile boolean mGuideShowing;
    private volatile boolean mEnabled = true;

    public static BookShelfTracker getInstance() {
        return sInstance;
    }

    public boolean isDialogShowing() {
        return mDialogShowing;
    }

    public void setDialogShowing(boolean showing) {
        mDialogShowing = showing;
    }

    public boolean isGuideShowing() {
        return mGuideShowing;
    }

    public void setGuideShowing(boolean showing) {
        mGuideShowing = showing;
    }

    /**
     * 可以弹书架上的弹窗（没有弹窗、没有引导在显示）
     */
    public boolean isEnabled() {
        return mEnabled && !mDialogShowing && !mGuideShowing;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * 回到书架：上次没关掉的弹窗状态作废
     */
    public void refresh() {
        mDialogShowing = false;
        mGuideShowing = false;
    }
}
