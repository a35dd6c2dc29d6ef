/*
 * Passes a view to FloatingViewManager.attach through one static call.
 */
package com.torbedor.iReader.voice;

import android.view.View;

import floating.FloatingViewManager;

public class AudioPlayEntryUtils {

    public static void bindPlayView(View view) {
        FloatingViewManager.attach(view);
    }
}
