/*
 * Reads and writes boolean flags in the private SharedPreferences file app_settings, through one
 * shared instance. The preferences are looked up from the application context on every call.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

public class AppSettings {

    private static final AppSettings sInstance = new AppSettings();

    public static AppSettings getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a failed write is
        // not reported.
        prefs().edit().putBoolean(key, value).apply();
    }
}
