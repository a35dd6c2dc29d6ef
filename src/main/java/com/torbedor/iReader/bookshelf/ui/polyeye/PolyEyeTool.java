/*
 * Static helpers: isInBookShelf asks MainTabConfig whether the bookshelf tab is current, and a
 * public static flag is shared.
 */
package com.torbedor.iReader.bookshelf.ui.polyeye;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;

public class PolyEyeTool {
    public static boolean sIsPolyEyesCreated;

    public static boolean isInBookShelf() {
        return MainTabConfig.isCurrentTabBookshelf();
    }

    public static void resetShowPolyEyes() {
    }
}
