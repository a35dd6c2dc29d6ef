package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class BaseBKShelfContainerFragment extends BaseFragment {
    public BaseFragment mCurrentFragment;

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void notifyShelfFragmentMainTabOtherClick() {
    }

    public void forceInvalidateShelfAd() {
        if (mCurrentFragment != null && mCurrentFragment.getView() != null) {
            mCurrentFragment.getView().requestLayout();
        }
    }
}
