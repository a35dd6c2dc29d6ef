package com.torbedor.iReader.ui.window;

/**
 * A click on the top bar of a menu window: which window, which button (menuId) and where on
 * screen the button lies.
 */
public interface ListenerMenuBar {
    void onMenuBar(int windowId, int menuId, int x, int y);
}
