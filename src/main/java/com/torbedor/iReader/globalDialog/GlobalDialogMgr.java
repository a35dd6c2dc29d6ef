package com.torbedor.iReader.globalDialog;

import java.lang.ref.WeakReference;

public class GlobalDialogMgr {
    private static final GlobalDialogMgr sInstance = new GlobalDialogMgr();

    public String mCurrentPage;
    public String mCurrentKey;
    public WeakReference<Object> mFloatPage;

    public static GlobalDialogMgr getInstance() {
        return sInstance;
    }

    public synchronized void checkToShowFloat(Object page, String pageName, String key, boolean onCreate) {
        mFloatPage = new WeakReference<>(page);
        mCurrentPage = pageName;
        mCurrentKey = key;
    }

    public synchronized void checkToShowDialog(String pageName, String key) {
        mCurrentPage = pageName;
        mCurrentKey = key;
    }
}
