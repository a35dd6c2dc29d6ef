package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The shelf tab's page when it holds the shelf's own pages (the shelf, the history...): the main
 * screen reaches the page showing through it.
 */
public class BaseBKShelfContainerFragment extends BaseFragment {
    public BaseFragment mCurrentFragment;
    /** Set when another main tab was tapped; the shelf page clears it when it shows again. */
    public boolean mMainTabOtherClicked;
    /** Set when the shelf's ad must be laid out again the next time it shows. */
    public boolean mShelfAdInvalid;

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void notifyShelfFragmentMainTabOtherClick() {
        mMainTabOtherClicked = true;
    }

    public void forceInvalidateShelfAd() {
        mShelfAdInvalid = true;
        if (mCurrentFragment != null && mCurrentFragment.getView() != null) {
            mCurrentFragment.getView().requestLayout();
        }
    }
}
