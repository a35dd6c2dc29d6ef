package com.torbedor.iReader.ui.view.widget;

public interface OnTabColorChangeListener {

    void onTabColorChange(int unSelectedColor, int selectedColor);
}
