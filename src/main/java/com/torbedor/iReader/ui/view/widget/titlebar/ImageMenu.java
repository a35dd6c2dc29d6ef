package com.torbedor.iReader.ui.view.widget.titlebar;

import android.view.View;

public class ImageMenu {

    private final View mMenuView;

    public ImageMenu(View menuView) {
        mMenuView = menuView;
    }

    public View getMenuView() {
        return mMenuView;
    }
}
