/*
 * Singleton that updates AppState for a speech session: onTtsStart marks tts as running, stop
 * turns both tts and tws modes off, and release also sets the timeout field to -1.
 */
package tts;

import t8.AppState;

public class TtsSessionManager {

    private static final TtsSessionManager sInstance = new TtsSessionManager();

    public static TtsSessionManager getInstance() {
        return sInstance;
    }

    public void onTtsStart() {
        AppState.setTtsState(0);
    }

    public void stop() {
        AppState.setTtsState(-1);
        AppState.setTwsState(-1);
        AppState.setPlayState(-1);
        AppState.setCallback(null);
    }

    public void release() {
        stop();
        AppState.timeout = -1;
    }
}
