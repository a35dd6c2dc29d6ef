/*
 * A three-dot loading indicator. startBallAnimation runs an endless 900 ms linear animator that
 * picks which dot is enlarged, and onDraw spaces the dots evenly across the width.
 * stopBallAnimation cancels and drops the animator, and start calls it first so that only one
 * animator runs.
 */
package com.torbedor.iReader.ui.extension.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class BallProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private int mActive;

    public BallProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFE8554D);
    }

    public void startBallAnimation() {
        stopBallAnimation();
        mAnimator = ValueAnimator.ofInt(0, 3);
        mAnimator.setDuration(900);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt(0, 3) reaches 3 only at the very end of a cycle, so the value is clamped
                // to 2, keeping one of the three dots active for about a third of the cycle each.
                mActive = Math.min(2, (Integer) animation.getAnimatedValue());
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopBallAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / 3f;
        // Each dot gets a third of the width, and its radius is a quarter of the smaller of that
        // third and the height; the active dot is 1.5 times larger. For example, a 300x40 view
        // gives a step of 100, a radius of 10 and an active radius of 15.
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, i == mActive ? radius * 1.5f : radius, mPaint);
        }
    }
}
