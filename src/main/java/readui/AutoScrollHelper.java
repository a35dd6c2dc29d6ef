package readui;

public class AutoScrollHelper {

    private boolean mReleased;

    public void release() {
        mReleased = true;
    }
}
