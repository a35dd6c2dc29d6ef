package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Values that behaviour events report by their ordinal.
 */
public class BID {

    /** What stopped reading aloud. */
    public enum TTSStopBy {
        notRecord, menu, back, fee, reachEnd, statusbar, audioFoucs
    }

    /** Where a menu of the reading page sits. */
    public enum MenuPosition {
        bookview_top_menu
    }
}
