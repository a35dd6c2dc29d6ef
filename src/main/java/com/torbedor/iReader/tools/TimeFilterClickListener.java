/*
 * Drops clicks that arrive within the given interval of the last accepted click, timed on the boot
 * clock so wall-clock changes don't matter. onClick is final, so subclasses get only the filtered
 * clicks, through onFilterClick.
 */
package com.torbedor.iReader.tools;

import android.os.SystemClock;
import android.view.View;

public abstract class TimeFilterClickListener implements View.OnClickListener {
    private final long mInterval;
    private long mLastClickTime;

    public TimeFilterClickListener(long interval) {
        mInterval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < mInterval) {
            return;
        }
        mLastClickTime = now;
        onFilterClick(v);
    }

    public abstract void onFilterClick(View v);
}
