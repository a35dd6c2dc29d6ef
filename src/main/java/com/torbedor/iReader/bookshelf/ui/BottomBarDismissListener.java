package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.animation.Animation;

import shelflistener.AnimationEndCallback;

public class BottomBarDismissListener implements Animation.AnimationListener {

    private final BaseFAVFragment mFragment;
    private final AnimationEndCallback mCallback;

    public BottomBarDismissListener(BaseFAVFragment fragment, boolean isNoAnim, AnimationEndCallback callback) {
        mFragment = fragment;
        mCallback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mFragment.mEditTopBottomAnimationRun = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mFragment.mEditTopBottomAnimationRun = false;
        if (mFragment.mBottomLl != null) {
            mFragment.mBottomLl.setVisibility(View.INVISIBLE);
        }
        mFragment.restoreNormal(mCallback);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
