package readui;

/**
 * The options panel of reading aloud: dismissed when the reader turns away.
 */
public class SpeechReadOptionsHelper {

    private boolean mActive = true;

    public boolean isActive() {
        return mActive;
    }

    public void dismiss() {
        mActive = false;
    }
}
