package com.torbedor.iReader.Entrance;

import android.app.Activity;

import e8.BookOpener;

public class EntranceHelper {

    public static void openCloudShelf(Activity activity) {
        BookOpener.open(activity, BookOpener.getFragmentUrl("CloudFragment"), null);
    }
}
