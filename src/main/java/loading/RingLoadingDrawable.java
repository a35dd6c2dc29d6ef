/*
 * Draws a 270-degree ring arc whose start angle is driven by a ValueAnimator, turning once per
 * ROUND_DURATION milliseconds. On each animation frame the angle is stored and the host view is
 * invalidated, and the host's redraw then calls draw with the new angle. setLoop must be called
 * before startAnimation, because the repeat count is read only when the animator is built.
 */
package loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RingLoadingDrawable extends Drawable {

    public static final long ROUND_DURATION = 1000;

    private final View mHost;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Stroke width as a fraction of the smaller bound side; a scale of zero or below falls back to
     * 0.1.
     */
    private final float mStrokeScale;
    private ValueAnimator mAnimator;
    private boolean mLoop;
    private float mAngle;

    public RingLoadingDrawable(View host, float scale) {
        mHost = host;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFFE8554D);
        mStrokeScale = scale > 0 ? scale : 0.1f;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void startAnimation() {
        // Cancels any running animator first, so two animators never write mAngle at once.
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(ROUND_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(mLoop ? ValueAnimator.INFINITE : 0);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (Float) animation.getAnimatedValue();
                if (mHost != null) {
                    mHost.invalidate();
                }
            }
        });
        mAnimator.start();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            // Cancelling leaves mAngle at its last value, so later redraws show the arc frozen at
            // that angle until the animation restarts.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float size = Math.min(getBounds().width(), getBounds().height());
        // Example: 100x80 bounds with scale 0.1 give size 80 and stroke 4; very small bounds are
        // clamped to a 1-pixel stroke.
        float stroke = Math.max(1f, size * mStrokeScale / 2);
        mPaint.setStrokeWidth(stroke);
        mRect.set(getBounds());
        // Insets by the stroke width so the arc stays inside the bounds.
        mRect.inset(stroke, stroke);
        canvas.drawArc(mRect, mAngle, 270f, false, mPaint);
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
        return PixelFormat.TRANSLUCENT;
    }
}
