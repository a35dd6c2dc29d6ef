package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * 书城窗口关闭回收时的回调
 */
public interface RecycleBkWdcListener {
    void onRecycle();
}
