package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.animation.Animation;

public class EditTitleDismissListener implements Animation.AnimationListener {

    private final BaseFAVFragment mFragment;

    public EditTitleDismissListener(BaseFAVFragment fragment, boolean isNoAnim) {
        mFragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mFragment.mEditTopBottomAnimationRun = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mFragment.mEditTopBottomAnimationRun = false;
        if (mFragment.mEditTopLayout != null) {
            mFragment.mEditTopLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
