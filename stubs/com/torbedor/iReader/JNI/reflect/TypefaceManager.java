// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the engine's register of font files it may lay text out with.
package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class TypefaceManager {

    private static TypefaceManager sInstance;

    private final Map<String, String> mFonts = new LinkedHashMap<>();

    public static synchronized TypefaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new TypefaceManager();
        }
        return sInstance;
    }

    public synchronized void addNewFont(String path) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        mFonts.put(dot > 0 ? name.substring(0, dot) : name, path);
    }

    // The typeface of a registered font; the default one for any other name (the system default's is empty).
    public synchronized Typeface getTypeface(String name) {
        String path = name == null ? null : mFonts.get(name);
        return path == null ? Typeface.DEFAULT : Typeface.createFromFile(path);
    }

    public synchronized void fixZYFontName(String[] names) {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                continue;
            }
            String wanted = names[i].replace(" ", "");
            for (String font : mFonts.keySet()) {
                if (font.replace(" ", "").equalsIgnoreCase(wanted)) {
                    names[i] = font;
                    break;
                }
            }
        }
    }
}
