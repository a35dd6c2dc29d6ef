package com.torbedor.iReader.globalDialog;

import java.lang.ref.WeakReference;

/**
 * The app-wide pop-ups (floats and dialogs the server schedules for given pages) are shown on the
 * page the user is on; pages tell this manager when they appear, by their name and key.
 */
public class GlobalDialogMgr {
    private static final GlobalDialogMgr sInstance = new GlobalDialogMgr();

    public String mCurrentPage;
    public String mCurrentKey;
    public WeakReference<Object> mFloatPage;

    public static GlobalDialogMgr getInstance() {
        return sInstance;
    }

    /**
     * The page that may carry a float now: on its view's creation and on each resume.
     */
    public synchronized void checkToShowFloat(Object page, String pageName, String key, boolean onCreate) {
        mFloatPage = new WeakReference<>(page);
        mCurrentPage = pageName;
        mCurrentKey = key;
    }

    /**
     * The page that may carry a dialog now.
     */
    public synchronized void checkToShowDialog(String pageName, String key) {
        mCurrentPage = pageName;
        mCurrentKey = key;
    }
}
