/*
 * Click handler for the voice window's back icon: dismisses the window shown under id 900000012
 * through the fragment's mControl.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

public class VoiceWindowCloseListener implements View.OnClickListener {
    public final TtsMenuListener menuListener;

    public VoiceWindowCloseListener(TtsMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        menuListener.fragment.mControl.dissmiss(900000012);
    }
}
