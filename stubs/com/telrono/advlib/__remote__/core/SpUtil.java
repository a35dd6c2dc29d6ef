// Stand-in for the telrono ad SDK's preferences: the SDK's SharedPreferences file.
package com.telrono.advlib.__remote__.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrono.advlib.__remote__.core.support.utils.AppContext;

public class SpUtil {
    private static SharedPreferences preferences() {
        return AppContext.get().getSharedPreferences("aisdk", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return preferences().contains(key);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }
}
