/*
 * A SeekBar whose progress updates cause only a redraw, not a layout pass. While setProgress runs,
 * any requestLayout it triggers becomes invalidate.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class NoRequestLayoutSeekBar extends SeekBar {

    private boolean settingProgress;

    public NoRequestLayoutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setProgress(int progress) {
        settingProgress = true;
        try {
            super.setProgress(progress);
        } finally {
            // Clearing the flag in finally means a throwing super.setProgress cannot leave later
            // layout requests swallowed.
            settingProgress = false;
        }
    }

    @Override
    public void requestLayout() {
        if (settingProgress) {
            invalidate();
            return;
        }
        super.requestLayout();
    }
}
