/*
 * Animates a book library fragment's toolbar between its normal and retrenched states over 250 ms.
 * The tab view and search view slide up by 50 dp while the search view fades in and the search bar
 * fades out. The target state is written to the fragment before the animation starts, so a second
 * run for the same state does nothing. A run toward the other state cancels any animation still in
 * flight.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.view.View;

import com.torbedor.iReader.tools.Util;

final class BookLibraryFragment$ToolBarRetrenchRunnable implements Runnable {
    private final BookLibraryFragment mFragment;
    private final boolean mRetrench;

    BookLibraryFragment$ToolBarRetrenchRunnable(BookLibraryFragment fragment, boolean retrench) {
        mFragment = fragment;
        mRetrench = retrench;
    }

    @Override
    public void run() {
        final BookLibraryFragment f = mFragment;
        if (f.mToolBarRetrench == mRetrench || f.mTabView == null) {
            return;
        }
        f.mToolBarRetrench = mRetrench;
        if (f.mToolBarRetrenchAnimator != null && f.mToolBarRetrenchAnimator.isRunning()) {
            f.mToolBarRetrenchAnimator.cancel();
        }
        final float offset = -Util.dipToPixel2(50);
        f.mSearchLayout.setVisibility(View.VISIBLE);
        f.mSearchView.setVisibility(View.VISIBLE);
        // Runs from 0 to 1 when retrenching and from 1 to 0 when expanding, so a fraction of 1
        // always means fully retrenched.
        f.mToolBarRetrenchAnimator = ValueAnimator.ofFloat(mRetrench ? 0 : 1, mRetrench ? 1 : 0);
        f.mToolBarRetrenchAnimator.setDuration(250);
        f.mToolBarRetrenchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                f.mTabView.setTranslationY(offset * fraction);
                f.mSearchView.setTranslationY(offset * fraction);
                f.mSearchView.setAlpha(fraction);
                f.setSearchBarAlpha(1 - fraction);
                // The right shader switches at the midpoint: a fraction of 0.6 gives a width of
                // 100 dp, and 0.4 gives none.
                f.mTabView.setRightTransparentShaderWidth(fraction > 0.5f ? Util.dipToPixel2(100) : 0);
                // Final visibility is set only when the animator reaches its end value. Until then
                // both search views stay visible.
                if (fraction == (mRetrench ? 1f : 0f)) {
                    f.mSearchLayout.setVisibility(mRetrench ? View.INVISIBLE : View.VISIBLE);
                    f.mSearchView.setVisibility(mRetrench ? View.VISIBLE : View.GONE);
                }
            }
        });
        f.mToolBarRetrenchAnimator.start();
    }
}
