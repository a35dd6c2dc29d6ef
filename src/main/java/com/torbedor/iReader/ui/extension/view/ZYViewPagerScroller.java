/*
 * A Scroller that ignores the duration a caller passes to startScroll and always uses its own
 * stored duration instead. That duration is 250 ms unless setZYDuration changes it.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ZYViewPagerScroller extends Scroller {

    private int mDuration = 250;

    public ZYViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setZYDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
