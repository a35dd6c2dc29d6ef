package com.torbedor.iReader.bookshelf.ui.polyeye;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;

/**
 * The shelf's "poly eyes" (the highlighted books) show once in each run of the app.
 */
public class PolyEyeTool {
    public static boolean sHasShownPolyEyes;
    /** Set once the shelf has built its poly-eyes layer. */
    public static boolean sIsPolyEyesCreated;

    /**
     * Whether the shelf tab is the one showing.
     */
    public static boolean isInBookShelf() {
        return MainTabConfig.isCurrentTabBookshelf();
    }

    public static void resetShowPolyEyes() {
        sHasShownPolyEyes = false;
    }
}
