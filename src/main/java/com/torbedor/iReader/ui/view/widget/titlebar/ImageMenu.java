package com.torbedor.iReader.ui.view.widget.titlebar;

import android.view.View;

/**
 * A title bar menu entry shown as a picture: the view it is drawn in.
 */
public class ImageMenu {

    private final View mMenuView;

    public ImageMenu(View menuView) {
        mMenuView = menuView;
    }

    public View getMenuView() {
        return mMenuView;
    }
}
