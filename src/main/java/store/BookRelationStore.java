/*
 * Singleton wrapper over a private SharedPreferences file named book_relation, fetched from the
 * app context on each call rather than held in a field. Reads return the caller's default when a
 * key is absent. Writes go through apply, so they are queued and return before reaching disk.
 * deleteRelation removes every key that starts with a given prefix in one batched edit.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

public class BookRelationStore {

    private static final String PREFS_NAME = "book_relation";
    private static final BookRelationStore sInstance = new BookRelationStore();

    public static BookRelationStore getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Same as setInt; both names write the same int key.
     */
    public void putInt(String key, int value) {
        setInt(key, value);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void deleteRelation(String prefix) {
        SharedPreferences.Editor editor = prefs().edit();
        // Removals are only staged in the editor and take effect at apply after the loop, so the
        // key set being iterated is not changed mid-loop. For example, the prefix b12_ removes
        // b12_pos but keeps b1_pos. A null prefix removes nothing but still applies an empty edit.
        for (String key : prefs().getAll().keySet()) {
            if (prefix != null && key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
