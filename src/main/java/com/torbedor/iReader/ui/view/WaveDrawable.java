/*
 * Drawable that fills the bottom of its bounds with one sine-wave period, whose phase is advanced
 * by a repeating ValueAnimator. startAnimation moves mPhase from 0 to 2π every 3 seconds and
 * invalidates on each update. draw rebuilds a closed path along the wave and fills it with a paint
 * whose color, alpha and color filter the caller controls.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class WaveDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mPhase;
    private ValueAnimator mAnimator;

    public WaveDrawable(int color) {
        mPaint.setColor(color);
    }

    public void startAnimation() {
        // A running animator is left as it is, so repeated calls do not stack animators.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
        mAnimator.setDuration(3000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new phase and asks the host to redraw, which calls draw
                // with the shifted wave.
                mPhase = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        mAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The amplitude is a twelfth of the height, and the wave's midline sits two amplitudes
        // above the bottom. A height of 120 gives amplitude 10, so the wave runs from 30 down to
        // 10 pixels above the bottom.
        float amplitude = bounds.height() / 12f;
        float base = bounds.bottom - amplitude * 2;
        mPath.reset();
        mPath.moveTo(bounds.left, bounds.bottom);
        // Samples every 8 pixels, with one full sine period across the width. Math.max avoids
        // dividing by zero for empty bounds.
        for (int x = bounds.left; x <= bounds.right; x += 8) {
            double angle = 2 * Math.PI * (x - bounds.left) / Math.max(bounds.width(), 1) + mPhase;
            mPath.lineTo(x, (float) (base + amplitude * Math.sin(angle)));
        }
        // Closing the path through the bottom corners turns the wave line into a filled area under
        // the curve.
        mPath.lineTo(bounds.right, bounds.bottom);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the paint's color and alpha can be partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
