/*
 * A FrameLayout that waits hidden above its normal place, shifted up by a given height through
 * translationY, and slides back there when closed. initTranslationY must run first, because the
 * hidden offset is 0 until then. The running close animation is held in mAnimator and cleared when
 * it ends, and the pause and destroy steps rely on that.
 */
package com.torbedor.iReader.bookshelf.ui.polyeye.level;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.ui.polyeye.TwoLevelLoading;

public class MyTwoLevel extends FrameLayout {

    public static final long CLOSE_DURATION = 300;

    private ObjectAnimator mAnimator;
    private int mHiddenTranslationY;
    private TwoLevelLoading mLoading;

    public MyTwoLevel(Context context) {
        super(context);
    }

    /**
     * Created lazily; the context is used only on the first call, and later calls return the same
     * instance.
     */
    public TwoLevelLoading getTwoLevelLoad(Context context) {
        if (mLoading == null) {
            mLoading = new TwoLevelLoading(context);
        }
        return mLoading;
    }

    public void initTranslationY(int height) {
        mHiddenTranslationY = -height;
        setTranslationY(mHiddenTranslationY);
    }

    public boolean animIsRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    /**
     * Callers pass the running state, such as animIsRunning(); while an animation runs the call
     * does nothing. Without animate the view jumps straight to the hidden offset.
     */
    public void handleCloseBtn(boolean animRunning, boolean animate) {
        if (animRunning) {
            return;
        }
        if (!animate) {
            setTranslationY(mHiddenTranslationY);
            return;
        }
        mAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), mHiddenTranslationY);
        mAnimator.setDuration(CLOSE_DURATION);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
            }
        });
        mAnimator.start();
    }

    /**
     * end() jumps the animation to its hidden end value and fires onAnimationEnd, which clears
     * mAnimator.
     */
    public void onLevelPause() {
        if (mAnimator != null) {
            mAnimator.end();
        }
    }

    public void onLevelDestroy() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        removeAllViews();
    }
}
