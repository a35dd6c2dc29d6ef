/*
 * Runs after the menu quits: closes the menu listener's tts window and sets the AppState timeout
 * to -1.
 */
package com.torbedor.iReader.read.ui;

import t8.AppState;

public class TtsStopRunnable implements Runnable {
    public final TtsMenuListener menuListener;

    public TtsStopRunnable(TtsMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void run() {
        menuListener.tts.close();
        AppState.setTimeout(-1);

    }
}
