/*
 * Animates a small bar chart of up to four vertical bars whose tops rise and fall, serving as a
 * playing indicator. startTrends attaches one TrendAnimation that repeats forever. On each frame
 * its applyTransformation moves three shared top offsets by one pixel and invalidates the view,
 * and onDraw then paints each bar from its top offset down to maxHeight. The animating flag stops
 * startTrends from restarting a running animation; it is cleared on detach, end, cancel and reset.
 * reset restores the starting offsets and directions, so a later start looks the same as the
 * first.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.vellelor.iReaderFree.R;

/**
 * 详情播放 朗读趋势
 */
public class PlayTrendsView extends View {
    private Paint mPaint;
    private int maxHeight;
    /**
     * Bar width and gap in pixels; the n-th bar (counting from 0) starts at n * (itemWidth +
     * barGap).
     */
    private float itemWidth;
    private float barGap;

    private int state = 0;
    public TrendAnimation animation;

    /**
     * Shortest bar height. A bar's top offset bounces within 0..maxHeight - minHeight, so its
     * drawn height stays between minHeight and maxHeight.
     */
    private int minHeight ;
    private int bar1Top, bar2Top, bar3Top;
    /**
     * Per-frame movement of each top offset: +1 moves the top down and shrinks the bar, -1 moves
     * it up and grows it.
     */
    private int bar1Step, bar2Step, bar3Step;
    /**
     * True while the animation runs; startTrends reads it to avoid calling startAnimation a second
     * time.
     */
    private boolean animating;
    /**
     * Number of bars to draw. A value of 1, 2 or 3 draws that many bars; any other value,
     * including the default 0, draws all four.
     */
    private int itemCount;

    public PlayTrendsView(Context context) {
        super(context);
        init(context);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayTrendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setTextSize(20);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.theme_color_font));

        minHeight = context.getResources().getDimensionPixelSize(R.dimen.detail_play_list_trend_short);
        maxHeight = context.getResources().getDimensionPixelSize(R.dimen.detail_play_list_trend_height);
        barGap = context.getResources().getDimensionPixelSize(R.dimen.detail_play_list_trend_pad);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.detail_play_list_trend_item_width);

        // Staggered start so the bars move out of phase. Bar 1 starts at half of minHeight heading
        // down. Bar 2 starts at the top heading up and flips to down on the first frame. Bar 3
        // starts at minHeight heading down.
        bar1Step = 1;
        bar2Step = -1;
        bar3Step = 1;

        bar1Top = minHeight / 2;
        bar2Top = 0;
        bar3Top = minHeight;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view gets no animation frames, so the flag is cleared to let startTrends
        // start the animation again after reattachment.
        animating = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skips painting only when this view's own visibility is not VISIBLE; the visibility of
        // its parents is not checked here.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        drawFirstBar(canvas);
        if (itemCount == 1) {
            return;
        }
        drawSecondBar(canvas);
        if (itemCount == 2) {
            return;
        }
        drawThirdBar(canvas);
        if (itemCount == 3) {
            return;
        }
        drawFourthBar(canvas);
    }

    private void drawFirstBar(Canvas canvas) {
        // Each bar is a filled rectangle from its top offset down to maxHeight, measured from the
        // view's top-left corner.
        canvas.drawRect(0, bar1Top, itemWidth, maxHeight, mPaint);
    }

    private void drawSecondBar(Canvas canvas) {
        canvas.drawRect(itemWidth + barGap, bar2Top, itemWidth * 2 + barGap, maxHeight, mPaint);
    }

    private void drawThirdBar(Canvas canvas) {
        canvas.drawRect(itemWidth * 2 + barGap * 2, bar3Top, itemWidth * 3 + barGap * 2, maxHeight, mPaint);
    }

    private void drawFourthBar(Canvas canvas) {
        // The fourth bar reuses bar2Top, so it moves in step with the second bar.
        canvas.drawRect(itemWidth * 3 + barGap * 3, bar2Top, itemWidth * 4 + barGap * 3, maxHeight, mPaint);
    }

    public void setAnimColor(int color) {
        mPaint.setColor(color);
        // postInvalidate lets the color change be requested from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public void setItemWidth(int width) {
        // Nothing is redrawn here; the new width only shows at the next draw.
        itemWidth = width;
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
    }

    /**
     * Stops the animation, restores the same starting offsets and directions as init, then redraws
     * the bars at rest.
     */
    public void reset() {
        state = 0;
        clearAnimation();
        if (animation != null) {
            animation.reset();
        }
        animating = false;
        bar1Step = 1;
        bar2Step = -1;
        bar3Step = 1;

        bar1Top = minHeight / 2;
        bar2Top = 0;
        bar3Top = minHeight;
        invalidate();
    }

    /**
     * The animation object and its listener are created once and reused. The animation repeats
     * until it is cleared by reset or cancelled.
     */
    public void startTrends() {
        state = 1;
        if (animation == null) {
            animation = new TrendAnimation();
            animation.setRepeatMode(Animation.RESTART);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    setAnimating(PlayTrendsView.this, true);
                }

                @Override public void onAnimationEnd(Animation animation) {
                    setAnimating(PlayTrendsView.this, false);
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // The flag is set before startAnimation, so a second call made before onAnimationStart
        // fires still does not restart the animation.
        if (!animating) {
            animating = true;
            startAnimation(animation);
        }
    }


    public class TrendAnimation extends Animation {

        private TrendAnimation() {
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Directions are flipped before moving. With minHeight 10 and maxHeight 40, bar1Top climbs
         * 5, 6 … 30, flips to -1 at 30, descends to 0, then flips back to +1, so it stays within
         * 0..30.
         */
        @Override public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // 柱形图的高度循环变化  到顶点的话就回到min ， 到0的话就回到max
            if (getBar1Top(PlayTrendsView.this) >= getMaxHeight(PlayTrendsView.this) - getMinHeight(PlayTrendsView.this)) {
                setBar1Step(PlayTrendsView.this, -1);
            } else if (getBar1Top(PlayTrendsView.this) <= 0) {
                setBar1Step(PlayTrendsView.this, 1);
            }

            if (getBar2Top(PlayTrendsView.this) >= getMaxHeight(PlayTrendsView.this) - getMinHeight(PlayTrendsView.this)) {
                setBar2Step(PlayTrendsView.this, -1);
            } else if (getBar2Top(PlayTrendsView.this) <= 0) {
                setBar2Step(PlayTrendsView.this, 1);
            }

            if (getBar3Top(PlayTrendsView.this) >= getMaxHeight(PlayTrendsView.this) - getMinHeight(PlayTrendsView.this)) {
                setBar3Step(PlayTrendsView.this, -1);
            } else if (getBar3Top(PlayTrendsView.this) <= 0) {
                setBar3Step(PlayTrendsView.this, 1);
            }

            // Each offset moves one pixel per animation frame regardless of interpolatedTime, so
            // the bars' speed follows how often frames arrive.
            setBar1Top(PlayTrendsView.this, getBar1Top(PlayTrendsView.this) + getBar1Step(PlayTrendsView.this));
            setBar2Top(PlayTrendsView.this, getBar2Top(PlayTrendsView.this) + getBar2Step(PlayTrendsView.this));
            setBar3Top(PlayTrendsView.this, getBar3Top(PlayTrendsView.this) + getBar3Step(PlayTrendsView.this));
            // Triggers onDraw so the new offsets are painted.
            PlayTrendsView.this.invalidate();
        }

        @Override public void cancel() {
            super.cancel();
            // Clears the flag so startTrends can start the animation again after a cancel.
            setAnimating(PlayTrendsView.this, false);
        }
    }

    /**
     * Static accessors give the inner TrendAnimation read and write access to the bar state; each
     * setter returns the value it stored.
     */
    public static boolean setAnimating(PlayTrendsView view, boolean animating) {
        view.animating = animating;
        return animating;
    }

    public static int getBar1Top(PlayTrendsView view) {
        return view.bar1Top;
    }

    public static int setBar1Top(PlayTrendsView view, int bar1Top) {
        view.bar1Top = bar1Top;
        return bar1Top;
    }

    public static int getMaxHeight(PlayTrendsView view) {
        return view.maxHeight;
    }

    public static int getMinHeight(PlayTrendsView view) {
        return view.minHeight;
    }

    public static int getBar1Step(PlayTrendsView view) {
        return view.bar1Step;
    }

    public static int setBar1Step(PlayTrendsView view, int bar1Step) {
        view.bar1Step = bar1Step;
        return bar1Step;
    }

    public static int getBar2Top(PlayTrendsView view) {
        return view.bar2Top;
    }

    public static int setBar2Top(PlayTrendsView view, int bar2Top) {
        view.bar2Top = bar2Top;
        return bar2Top;
    }

    public static int getBar2Step(PlayTrendsView view) {
        return view.bar2Step;
    }

    public static int setBar2Step(PlayTrendsView view, int bar2Step) {
        view.bar2Step = bar2Step;
        return bar2Step;
    }

    public static int getBar3Top(PlayTrendsView view) {
        return view.bar3Top;
    }

    public static int setBar3Top(PlayTrendsView view, int bar3Top) {
        view.bar3Top = bar3Top;
        return bar3Top;
    }

    public static int getBar3Step(PlayTrendsView view) {
        return view.bar3Step;
    }

    public static int setBar3Step(PlayTrendsView view, int bar3Step) {
        view.bar3Step = bar3Step;
        return bar3Step;
    }
}
