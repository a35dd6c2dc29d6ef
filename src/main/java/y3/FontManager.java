package y3;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * The fonts installed for the reader, each under the digest of its file: where the file is and
 * its type.
 */
public class FontManager {
    private static final String PREFS_NAME = "font_manager";
    private static FontManager sInstance;

    public static synchronized FontManager getInstance() {
        if (sInstance == null) {
            sInstance = new FontManager();
        }
        return sInstance;
    }

    private SharedPreferences preferences() {
        return APP.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasFont(String digest) {
        return digest != null && preferences().contains(digest);
    }

    public void addFont(String digest, String path, int type) {
        if (digest == null || path == null) {
            return;
        }
        preferences().edit().putString(digest, type + "|" + path).apply();
    }
}
