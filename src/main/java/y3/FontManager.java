/*
 * Keeps a registry of font files in a private SharedPreferences file. Each font is keyed by its
 * digest, and the value is a string of the form "type|path". Lookups scan every stored value and
 * split it at the first bar. Display names are the file name without its extension, so
 * "2|/fonts/Kai.ttf" yields the name "Kai" under type 2. The getAll iteration order is not fixed,
 * so the order of names and maps is not fixed either.
 */
package y3;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.app.APP;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
        // Adding the same digest again overwrites the stored type and path. apply writes to disk
        // asynchronously, but later reads in this process already see the new value.
        preferences().edit().putString(digest, type + "|" + path).apply();
    }

    private static String nameOf(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that begin with a dot whole: ".hidden" stays ".hidden", while
        // "a.b.ttf" becomes "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        for (Object value : preferences().getAll().values()) {
            String entry = String.valueOf(value);
            // For a value with no bar, indexOf returns -1, so substring(0) treats the whole value
            // as the path.
            names.add(nameOf(entry.substring(entry.indexOf('|') + 1)));
        }
        return names;
    }

    public ArrayMap<String, String> getFontMap(int type) {
        ArrayMap<String, String> fonts = new ArrayMap<>();
        for (Object value : preferences().getAll().values()) {
            String entry = String.valueOf(value);
            int bar = entry.indexOf('|');
            // The type must match the text before the bar exactly, and an empty or missing type is
            // skipped. Two paths with the same base name collapse into one map entry.
            if (bar > 0 && entry.substring(0, bar).equals(String.valueOf(type))) {
                String path = entry.substring(bar + 1);
                fonts.put(nameOf(path), path);
            }
        }
        return fonts;
    }

    public String getFontName(String path) {
        if (path == null) {
            return null;
        }
        for (Object value : preferences().getAll().values()) {
            String entry = String.valueOf(value);
            if (path.equals(entry.substring(entry.indexOf('|') + 1))) {
                return nameOf(path);
            }
        }
        return null;
    }
}
