/*
 * One instance is created eagerly at class load and reached through getInstance; both check
 * methods are synchronized on it, so calls from different threads run one at a time.
 */
package com.torbedor.iReader.globalDialog;

public class GlobalDialogMgr {
    private static final GlobalDialogMgr sInstance = new GlobalDialogMgr();

    public static GlobalDialogMgr getInstance() {
        return sInstance;
    }

    public synchronized void checkToShowFloat(Object page, String pageName, String key, boolean onCreate) {
    }

    public synchronized void checkToShowDialog(String pageName, String key) {
    }
}
