/*
 * An indicator of three vertical bars drawn over an ImageView. setViewCustom fixes the bar sizes
 * and starting offsets, and onMeasure sizes the view to the bars plus padding. onDraw paints the
 * bars and, while playing, moves each bar top one step and schedules the next frame. The event
 * listener gets clicks and a single onFirstVisible once the view is attached, visible and has a
 * listener.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import floating.FloatingViewManager;

public class PlayTrendsView extends ImageView {
    /**
     * Pixels each bar top moves per drawn frame.
     */
    public static final int STEP = 1;

    public interface IEventListener {
        void onClick();

        void onFirstVisible();
    }

    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public IEventListener mEventListener;
    public boolean mApplyTheme = true;
    public boolean mFirstVisibleNotified;
    public boolean mPlaying;
    public int mBarHeight;
    public int mBarPad;
    public int mBarWidth;
    /**
     * Per-bar distance from the bar area's top down to the bar's top. A larger value draws a
     * shorter bar.
     */
    public final int[] mBarTops = new int[3];
    /**
     * Per-bar direction of travel, flipped in onDraw when a top reaches either bound.
     */
    public final int[] mBarSteps = {STEP, -STEP, STEP};

    public PlayTrendsView(Context context) {
        this(context, null);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 2 the bars are 28 px tall, 4 px apart and 6 px wide, and their tops
        // start at 14, 0 and 9.
        setViewCustom((int) (14 * density), (int) (2 * density), (int) (3 * density));
        mPaint.setColor(0xFF222222);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }
        });
    }

    public void setViewCustom(int barHeight, int barPad, int barWidth) {
        mBarHeight = barHeight;
        mBarPad = barPad;
        mBarWidth = barWidth;
        mBarTops[0] = barHeight / 2;
        mBarTops[1] = 0;
        mBarTops[2] = barHeight / 3;
        requestLayout();
    }

    public void setDefaultPadding() {
        int padding = Util.dipToPixel(getResources(), 8);
        setPadding(padding, padding, padding, padding);
    }

    public void setApplyTheme(boolean applyTheme) {
        mApplyTheme = applyTheme;
        if (applyTheme) {
            // The theme color is read only when this is called. The constructor's color stays
            // until setApplyTheme or setAnimColor replaces it.
            mPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        }
        invalidate();
    }

    public void setAnimColor(int color) {
        // mApplyTheme starts true, so setAnimColor has no effect until setApplyTheme(false) is
        // called.
        if (!mApplyTheme) {
            mPaint.setColor(color);
            invalidate();
        }
    }

    public void setEventListener(IEventListener listener) {
        mEventListener = listener;
        // Setting the listener can itself fire onFirstVisible if the view is already attached and
        // visible.
        notifyFirstVisible();
    }

    public void setmMaxCoverRadius(int radius) {
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the density-2 sizes and no padding, this asks for 26 x 28 px, which resolveSize
        // then fits to the parent's spec.
        int width = getPaddingLeft() + getPaddingRight() + mBarWidth * 3 + mBarPad * 2;
        int height = getPaddingTop() + getPaddingBottom() + mBarHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = (getWidth() - (mBarWidth * 3 + mBarPad * 2)) / 2;
        int top = (getHeight() - mBarHeight) / 2;
        for (int i = 0; i < 3; i++) {
            int x = left + i * (mBarWidth + mBarPad);
            canvas.drawRect(x, top + mBarTops[i], x + mBarWidth, top + mBarHeight, mPaint);
        }
        if (mPlaying && FloatingViewManager.isAnimationAllowed()) {
            for (int i = 0; i < 3; i++) {
                mBarTops[i] += mBarSteps[i];
                // Tops bounce between 0 and two thirds of the bar height. With height 28, bar 0
                // climbs from 14 to 18, turns, and falls back toward 0.
                if (mBarTops[i] <= 0 || mBarTops[i] >= mBarHeight * 2 / 3) {
                    mBarSteps[i] = -mBarSteps[i];
                }
            }
            // The next frame is requested only while playing and allowed, so setPlaying(false)
            // ends the loop after the current frame.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        notifyFirstVisible();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        notifyFirstVisible();
    }

    private void notifyFirstVisible() {
        // Called from three places, so whichever condition is met last fires the event. The flag
        // limits it to once per view instance.
        if (!mFirstVisibleNotified && mEventListener != null && getWindowToken() != null
                && getVisibility() == VISIBLE) {
            mFirstVisibleNotified = true;
            mEventListener.onFirstVisible();
        }
    }
}
