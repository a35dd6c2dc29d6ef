package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * 用过哪些功能（本地书、阅读记录、阅读时长）之类的开关，存在自己的 SharedPreferences 里
 */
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
        prefs().edit().putBoolean(key, value).apply();
    }
}
