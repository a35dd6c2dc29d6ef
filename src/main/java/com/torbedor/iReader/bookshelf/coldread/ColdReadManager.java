/*
 * Decides whether the continue-reading prompt may show: only while enabled and before
 * APP.isContinueReadHasShow is set.
 */
package com.torbedor.iReader.bookshelf.coldread;

import com.torbedor.iReader.app.APP;

public class ColdReadManager {

    /**
     * Volatile, so a change from any thread is seen by the next check.
     */
    private static volatile boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean shouldShowContinueRead() {
        return sEnabled && !APP.isContinueReadHasShow;
    }
}
