/*
 * Lazy singleton around a private SharedPreferences file that stores and reads string values by
 * key. Each read and write calls init first, which opens the file from the application context
 * only once; contexts passed in later are ignored.
 */
package bridge;

import android.content.Context;
import android.content.SharedPreferences;

public class ReadStorageManager {

    public static final String PREFS_NAME = "aggregate_news_read";

    public static volatile ReadStorageManager instance;

    public SharedPreferences preferences;

    public static ReadStorageManager getInstance() {
        if (instance == null) {
            synchronized (ReadStorageManager.class) {
                if (instance == null) {
                    instance = new ReadStorageManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (preferences == null) {
            // The application context is used, so the singleton holds no activity.
            preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public String getString(Context context, String key) {
        init(context);
        // String.valueOf turns a null key into "null"; a missing key returns null.
        return preferences.getString(String.valueOf(key), null);
    }

    public void saveString(Context context, String key, String value) {
        init(context);
        // apply updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString(String.valueOf(key), value).apply();
    }
}
