/*
 * Keeps one pending book URL in a static field. openBook consumes it once, handleResume discards
 * it, and checkAfterRead logs an event when reading ended in the over state.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import e8.BookOpener;

public class BookShelfOpenHelper {

    private static String sPendingUrl;

    public static void openBook(Activity activity, boolean sameBook) {
        String url = sPendingUrl;
        // The field is cleared before the null checks, so the URL is consumed even when the
        // activity is null and the book is not opened.
        sPendingUrl = null;
        if (url != null && activity != null) {
            BookOpener.open(activity, url, null);
        }
    }

    public static void checkAfterRead(Activity activity, boolean isOverStatus) {
        if (isOverStatus) {
            BEvent.event("bookshelf_back_read_over");
        }
    }

    public static void handleResume(Activity activity) {
        sPendingUrl = null;
    }
}
