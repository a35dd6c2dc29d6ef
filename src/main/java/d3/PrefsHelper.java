package d3;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

public class PrefsHelper {

    private static final PrefsHelper sInstance = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("chapter_rec", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
