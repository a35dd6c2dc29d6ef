/*
 * Singleton holding volatile bookshelf flags; isEnabled is true only while the master flag is on
 * and neither a dialog nor a guide is showing.
 */
package tracker;

public class BookShelfTracker {

    private static final BookShelfTracker sInstance = new BookShelfTracker();

    private volatile boolean mDialogShowing;
    private volatile boolean mGuideShowing;
    private volatile boolean mEnabled = true;

    public static BookShelfTracker getInstance() {
        return sInstance;
    }

    public void setDialogShowing(boolean showing) {
        mDialogShowing = showing;
    }

    public boolean isGuideShowing() {
        return mGuideShowing;
    }

    public boolean isEnabled() {
        return mEnabled && !mDialogShowing && !mGuideShowing;
    }

    /**
     * Clears both showing flags but leaves mEnabled as it is.
     */
    public void refresh() {
        mDialogShowing = false;
        mGuideShowing = false;
    }
}
