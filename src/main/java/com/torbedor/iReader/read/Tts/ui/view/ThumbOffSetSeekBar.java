/*
 * A seek bar that, below API 23, moves the thumb drawable down after each layout so it sits
 * vertically centred in the padded area. The maximum thumb height used for this is read once at
 * construction from the superclass's mMaxHeight field by reflection.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ThumbOffSetSeekBar extends NoRequestLayoutSeekBar {

    /**
     * Field initializers run after the superclass constructor, so mMaxHeight has already been set
     * when this reads it.
     */
    private final int thumbMaxHeight = getMaxThumbHeight();

    public ThumbOffSetSeekBar(Context context) {
        this(context, null);
    }

    public ThumbOffSetSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbOffSetSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Below API 23, vertically centres a thumb whose bounds still start at the top.
     */
    private void adjustThumbOffset() {
        if (Build.VERSION.SDK_INT >= 23) {
            return;
        }

        Drawable drawable = getThumb();
        if (drawable == null) {
            return;
        }
        Rect bounds = drawable.getBounds();
        int top = bounds.top;
        // Skips a thumb whose top is already off zero, so repeated layouts don't shift it further.
        if (top != 0) {
            return;
        }
        int paddingTop, paddingBottom;
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        int available = getHeight() - paddingTop - paddingBottom;
        // Example: a height of 100 with 10px padding top and bottom gives available 80. With max
        // 48, a 32px thumb gets top (80 - 48) / 2 = 16, while a 60px thumb exceeds 48 and gets (80
        // - 60) / 2 = 10. Only top is written, in place on the Rect from getBounds.
        int min = Math.min(thumbMaxHeight, available);
        int intrinsicHeight = drawable.getIntrinsicHeight();
        top += intrinsicHeight > min ? (available - intrinsicHeight) / 2 : (available - min) / 2;
        bounds.top = top;
    }

    public int getMaxThumbHeight() {
        int maxHeight = 48;
        try {
            maxHeight = (int) Util.getField(this, "mMaxHeight");
        } catch (Exception e) {
            LOG.e(e);
        }
        // Falls back to 48 when reflection fails or the field holds 0.
        if(maxHeight == 0){
            maxHeight = 48;
        }
        return maxHeight;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout, so it works on the thumb bounds that layout has just
        // produced.
        adjustThumbOffset();
    }
}
