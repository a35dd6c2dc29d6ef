/*
 * Process-wide flags for overlays on the bookshelf. isShowingDialogOnBookshelf is true while any
 * one of the four is set.
 */
package com.torbedor.iReader.plugin;

public class GlobalFieldRely {
    public static boolean isShowingGlobalDialog;
    public static boolean isShowingFreeModeAnimation;
    public static boolean isShowShelfGuide;
    public static boolean isShowShelfSync;

    public static boolean isShowingDialogOnBookshelf() {
        return isShowingGlobalDialog || isShowShelfGuide || isShowShelfSync || isShowingFreeModeAnimation;
    }
}
