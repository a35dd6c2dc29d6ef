package com.torbedor.iReader.bookshelf.window;

/**
 * 书架上弹出的运营窗口：同一时间只显示一个，显示期间书架的引导不出现
 */
public class ShelfWindowManager {

    private static final ShelfWindowManager sInstance = new ShelfWindowManager();

    private volatile boolean mShowing;

    public static ShelfWindowManager getInstance() {
        return sInstance;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setShowing(boolean showing) {
        mShowing = showing;
    }
}
