package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Single-method callback, called by BookCityWindowControl.dismiss each time dismiss runs.
 */
public interface RecycleBkWdcListener {
    void onRecycle();
}
