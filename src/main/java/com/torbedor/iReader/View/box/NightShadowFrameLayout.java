/*
 * Frame that draws a translucent black shade over its children in night mode. startNightAnim fades
 * the shade in or out over 300 ms. While a fade is running, the animated fraction sets the shade's
 * alpha. Otherwise the frame falls back to the reading config's night flag on each draw.
 */
package com.torbedor.iReader.View.box;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightShadowFrameLayout extends FrameLayout {
    public static final int NIGHT_SHADOW_COLOR = 0x66000000;
    public static final long NIGHT_ANIM_DURATION = 300;
    /**
     * -1 means no fade is running, so dispatchDraw reads ConfigMgr instead.
     */
    private float mShadeFraction = -1;

    public NightShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startNightAnim(final boolean night) {
        // Entering night fades from 0 to 1, and leaving it fades from 1 to 0.
        ValueAnimator animator = ValueAnimator.ofFloat(night ? 0f : 1f, night ? 1f : 0f);
        animator.setDuration(NIGHT_ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // At the last frame the value resets to -1, so the final look comes from
                // ConfigMgr. The config must already hold the new mode by then, or the shade will
                // snap back.
                mShadeFraction = animation.getAnimatedFraction() >= 1f ? -1 : (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadeFraction >= 0) {
            // The shade colour's alpha, 0x66 or 102, is scaled by the fraction; 0.5 gives 51,
            // which is 0x33000000.
            int alpha = (int) (((NIGHT_SHADOW_COLOR >>> 24) & 0xff) * mShadeFraction);
            canvas.drawColor(alpha << 24);
        } else if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            canvas.drawColor(NIGHT_SHADOW_COLOR);
        }
    }
}
