/*
 * Declares two seek callbacks, adjust and onSeek, each given a view, a progress value and its
 * maximum.
 */
package com.torbedor.iReader.View.box.listener;

import android.view.View;

public interface ListenerSeek {

    void adjust(View view, int progress, int max);

    void onSeek(View view, int progress, int max);
}
