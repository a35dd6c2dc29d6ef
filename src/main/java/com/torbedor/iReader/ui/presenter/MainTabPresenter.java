/*
 * Ties a MainTabFragment to the base presenter and adds no behavior of its own.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fragment.MainTabFragment;

public class MainTabPresenter extends FragmentPresenter<MainTabFragment> {

    public MainTabPresenter(MainTabFragment view) {
        super(view);
    }
}
