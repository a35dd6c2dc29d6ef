package com.torbedor.iReader.Platform.Collection.behavior;

public class BID {

    public enum TTSStopBy {
        notRecord, menu, back, fee, reachEnd, statusbar, audioFoucs
    }

    public enum MenuPosition {
        bookview_top_menu
    }
}
