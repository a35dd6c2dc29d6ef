/*
 * An eagerly created singleton with a public mShowing flag that callers write directly; the flag
 * starts false.
 */
package com.torbedor.iReader.bookshelf.window;

public class privilegeManager {
    private static final privilegeManager sInstance = new privilegeManager();

    public boolean mShowing;

    public static privilegeManager getInstance() {
        return sInstance;
    }

    public boolean isShowing() {
        return mShowing;
    }
}
