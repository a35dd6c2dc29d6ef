/*
 * Singleton wrapper over the private "read_status" SharedPreferences file that offers string get,
 * put and remove. Writes use apply, so they reach memory at once and disk later.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

public class ReadStatusPrefs {

    static final String PREFS_NAME = "read_status";

    private static final ReadStatusPrefs sInstance = new ReadStatusPrefs();

    public static ReadStatusPrefs getInstance() {
        return sInstance;
    }

    /**
     * Looked up on each call rather than cached; subclasses share this file because the name is
     * fixed.
     */
    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
