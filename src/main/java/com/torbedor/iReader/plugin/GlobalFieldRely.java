package com.torbedor.iReader.plugin;

/**
 * What the pages of the app show at the moment, shared between them and its plug-ins.
 */
public class GlobalFieldRely {
    public static boolean isShowingGlobalDialog;
    public static boolean isShowingFreeModeAnimation;
    public static boolean isShowShelfGuide;
    public static boolean isShowShelfSync;

    /** Whether a dialog, guide or animation already covers the bookshelf. */
    public static boolean isShowingDialogOnBookshelf() {
        return isShowingGlobalDialog || isShowShelfGuide || isShowShelfSync || isShowingFreeModeAnimation;
    }
}
