package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fragment.MainTabFragment;

/**
 * The main screen's presenter; the tabs do their own work, so it only follows the screen's
 * lifecycle.
 */
public class MainTabPresenter extends FragmentPresenter<MainTabFragment> {

    public MainTabPresenter(MainTabFragment view) {
        super(view);
    }
}
