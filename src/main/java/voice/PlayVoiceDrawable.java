/*
 * Animated drawable that paints three vertical bars rising and falling in staggered phase along
 * the bottom of its bounds. An endlessly repeating animator drives a 0-to-1 fraction, and each
 * update stores it and invalidates so draw() turns it into bar heights. start, pause, resume and
 * stop control the animator, and stop also redraws the bars at the fraction-0 pose.
 */
package voice;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PlayVoiceDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private float mFraction;

    public PlayVoiceDrawable() {
        // Repeats forever, so the animation runs until stop() or pause() is called.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    public void start() {
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public void pause() {
        mAnimator.pause();
    }

    public void resume() {
        // A paused animator resumes from its fraction; otherwise start() runs it, and does nothing
        // if it is already running.
        if (mAnimator.isPaused()) {
            mAnimator.resume();
        } else {
            start();
        }
    }

    public void stop() {
        mAnimator.cancel();
        mFraction = 0f;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Bounds split into five equal slots with bars in slots 0, 2 and 4; for example width 50
        // gives 10-pixel bars starting at 0, 20 and 40.
        float barWidth = b.width() / 5f;
        for (int i = 0; i < 3; i++) {
            // Each bar lags the one before by a third of a cycle; at fraction 0 the phases are 0,
            // 1/3 and 2/3.
            float phase = (mFraction + i / 3f) % 1f;
            // Height runs from 30% of the bounds at phase 0.5 up to full height at phase 0 or 1;
            // for example phase 1/3 gives 0.3+0.7*(1/3), about 53%.
            float height = b.height() * (0.3f + 0.7f * Math.abs(phase * 2 - 1));
            float left = b.left + barWidth * (i * 2);
            canvas.drawRect(left, b.bottom - height, left + barWidth, b.bottom, mPaint);
        }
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
        // The gaps and the space above the bars stay unpainted, so the drawable is never reported
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
