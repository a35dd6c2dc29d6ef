/*
 * Draws a circular progress ring whose coloured arc follows a fraction, where 1 fills the whole
 * circle. setProgress stores the target in mProgress and either jumps to it or animates the drawn
 * value mShown toward it; every frame goes through show, which redraws and notifies the listener.
 * getProgress returns the target, not the value currently drawn.
 */
package com.torbedor.iReader.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.torbedor.iReader.tools.Util;

public class SmoothProgressArc extends View {

    public interface ProgressChangeListener {
        void onProgressChange(float smoothProgress);
    }

    /**
     * One paint is reused for both arcs, with its colour switched in onDraw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;
    private float mShown;
    private ValueAnimator mAnimator;
    private Interpolator mInterpolator;
    private ProgressChangeListener mListener;

    public SmoothProgressArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The 3 dp stroke width also sets the inset in onDraw, so the ring is not clipped at the
        // view's edges.
        mPaint.setStrokeWidth(Util.dipToPixel2(3));
    }

    public void setProgress(float progress) {
        setProgress(progress, true);
    }

    public void setProgress(float progress, boolean smooth) {
        mProgress = progress;
        if (mAnimator != null) {
            // Cancelling the running animator keeps two animations from writing mShown at once;
            // the new one starts from wherever the old one stopped.
            mAnimator.cancel();
        }
        // A non-smooth call draws the target at once and leaves no animator running.
        if (!smooth) {
            show(progress);
            return;
        }
        // a whole ring takes a second
        mAnimator = ValueAnimator.ofFloat(mShown, progress).setDuration((long) (Math.abs(progress - mShown) * 1000));
        // For example going from 0.25 to 0.75 lasts 500 ms; without an interpolator the animator
        // keeps its default easing.
        if (mInterpolator != null) {
            mAnimator.setInterpolator(mInterpolator);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame passes the animated fraction to show, so the listener sees every
                // intermediate value, not just the final one.
                show((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void show(float progress) {
        mShown = progress;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChange(progress);
        }
    }

    public float getProgress() {
        return mProgress;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        // Insetting by the stroke width on every draw keeps the ring inside the view after size
        // changes.
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setColor(0xFFE5E5E5);
        // The full 360-degree track is drawn first, then the progress arc on top of it.
        canvas.drawArc(mBounds, 0, 360, false, mPaint);
        mPaint.setColor(0xFFE8554D);
        // Starting at -90 degrees puts the arc's start at the top, sweeping clockwise by 360 times
        // the drawn fraction; 0.5 draws the right half.
        canvas.drawArc(mBounds, -90, 360 * mShown, false, mPaint);
    }
}
