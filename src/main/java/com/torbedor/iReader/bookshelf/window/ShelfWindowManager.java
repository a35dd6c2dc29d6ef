/*
 * A process-wide singleton holding one flag. The flag is volatile, so a value set on one thread is
 * seen by reads on any other.
 */
package com.torbedor.iReader.bookshelf.window;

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
