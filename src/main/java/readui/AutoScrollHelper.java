package readui;

/**
 * The reader's auto-scroll state: release stops it for good.
 */
public class AutoScrollHelper {

    private boolean mReleased;

    public void release() {
        mReleased = true;
    }
}
