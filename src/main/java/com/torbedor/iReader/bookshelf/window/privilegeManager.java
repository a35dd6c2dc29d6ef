package com.torbedor.iReader.bookshelf.window;

/**
 * The shelf's privilege window (the member benefits pop-up); guides wait while it shows.
 */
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
