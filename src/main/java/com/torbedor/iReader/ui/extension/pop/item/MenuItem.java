package com.torbedor.iReader.ui.extension.pop.item;

import android.view.View;

/**
 * An entry of the app's pop-up and window menus: its label, icon, id and visibility.
 */
public class MenuItem {
    public String mName;
    public int mImageId;
    public int mId;
    public int mVISIBLE = View.VISIBLE;

    public MenuItem(String name, int imageId, int id) {
        mName = name;
        mImageId = imageId;
        mId = id;
    }
}
