/*
 * Asks the book widget to redraw by broadcasting ACTION_REFRESH.
 */
package com.torbedor.iReader.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.torbedor.iReader.app.APP;

public class BookWidgetHelper {

    public static final String ACTION_REFRESH = "com.torbedor.iReader.action.BOOK_WIDGET_REFRESH";

    public static void refresh() {
        Intent intent = new Intent(ACTION_REFRESH);
        // Limiting the intent to this app's package keeps the broadcast from reaching receivers in
        // other apps.
        intent.setPackage(APP.getPackageName());
        APP.getAppContext().sendBroadcast(intent);
    }
}
