package com.torbedor.iReader.theme.listener;

/**
 * A view or screen that repaints itself with the current theme's colours and drawables.
 */
public interface OnThemeChangedListener {
    void onThemeChanged(boolean isInit);
}
