/*
 * Passes every argument unchanged to BookOpener.openUrl, so a web page opens the same way a book
 * URL does.
 */
package web;

import android.app.Activity;
import android.os.Bundle;

import e8.BookOpener;

public class WebPageOpener {

    public static void open(boolean addToBack, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        BookOpener.openUrl(addToBack, activity, url, args, requestCode, animate);
    }
}
