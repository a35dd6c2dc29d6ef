package com.torbedor.iReader.Entrance;

import android.app.Activity;

import e8.BookOpener;

/**
 * 各功能入口
 */
public class EntranceHelper {

    /**
     * 云书架
     */
    public static void openCloudShelf(Activity activity) {
        BookOpener.open(activity, BookOpener.getFragmentUrl("CloudFragment"), null);
    }
}
