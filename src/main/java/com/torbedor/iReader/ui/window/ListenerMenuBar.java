package com.torbedor.iReader.ui.window;

public interface ListenerMenuBar {
    void onMenuBar(int windowId, int menuId, int x, int y);
}
