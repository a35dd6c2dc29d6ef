/*
 * A reader activity that inherits the TXT reader. open starts it for a file path and does nothing
 * if the activity or the path is null.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;

public class ActivityBookBrowserNotebook extends Activity_BookBrowser_TXT {

    public static void open(Activity activity, String path) {
        if (activity == null || path == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityBookBrowserNotebook.class);
        intent.putExtra(KEY_BOOK_PATH, path);
        activity.startActivity(intent);
    }
}
