package com.torbedor.iReader.voice;

import android.view.View;

import floating.FloatingViewManager;

/**
 * The entry to the audio player that screens show in their title bar.
 */
public class AudioPlayEntryUtils {

    /** The view shows the player's state from now on. */
    public static void bindPlayView(View view) {
        FloatingViewManager.attach(view);
    }
}
