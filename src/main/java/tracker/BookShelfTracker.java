package tracker;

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

    public boolean isEnabled() {
        return mEnabled && !mDialogShowing && !mGuideShowing;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void refresh() {
        mDialogShowing = false;
        mGuideShowing = false;
    }
}
