/*
 * Singleton reading and writing string values in the private "welfare_widget" SharedPreferences
 * file through the application context.
 */
package com.torbedor.iReader.welfare.widget.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

public class WidgetStorageSPHelper {
    public static final String PREFS_NAME = "welfare_widget";
    private static final WidgetStorageSPHelper sInstance = new WidgetStorageSPHelper();

    public static WidgetStorageSPHelper getInstance() {
        return sInstance;
    }

    /**
     * The preferences are looked up on every call rather than held in a field, so
     * APP.getAppContext must be available whenever getString or setString runs.
     */
    private SharedPreferences preferences() {
        return APP.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // failed disk write is not reported to the caller.
        preferences().edit().putString(key, value).apply();
    }
}
