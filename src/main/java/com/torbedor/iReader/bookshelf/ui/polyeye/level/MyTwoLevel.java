package com.torbedor.iReader.bookshelf.ui.polyeye.level;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.ui.polyeye.TwoLevelLoading;

/**
 * 书架的二楼：平时藏在书架上面（向上平移自身高度），拉下来时露出，关掉时推回去
 */
public class MyTwoLevel extends FrameLayout {

    public static final long CLOSE_DURATION = 300;

    private ObjectAnimator mAnimator;
    private int mHiddenTranslationY;
    private TwoLevelLoading mLoading;

    public MyTwoLevel(Context context) {
        super(context);
    }

    /**
     * 二楼加载时的转圈，由书架放到自己的页面上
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
     * 点关闭或按返回：推回书架上面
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
