/*
 * Starts active; dismiss clears the flag, and nothing here sets it back.
 */
package readui;

public class SpeechReadOptionsHelper {

    private boolean mActive = true;

    public boolean isActive() {
        return mActive;
    }

    public void dismiss() {
        mActive = false;
    }
}
