// Stand-in for the telrono ad SDK's banner click tracker: counts the shows per first-click flag.
package com.telrono.advlib.__remote__.ui.banner.base.report.click;

import android.util.SparseIntArray;

public class BannerTracker {
    private static final SparseIntArray shows = new SparseIntArray();

    public static synchronized void record(int dspFirstClick) {
        shows.put(dspFirstClick, shows.get(dspFirstClick) + 1);
    }
}
