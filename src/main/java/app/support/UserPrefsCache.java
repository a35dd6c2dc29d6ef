/*
 * Caches the comma-separated preferences field of a JSON response as a string array.
 */
package app.support;

import java.util.Arrays;

import org.json.JSONObject;

public class UserPrefsCache {

    // 若怀疑有线程安全问题，可以考虑加 volatile!
    public static String[] preferences;

    public static final String PREFS_CHANGE_ACTION = "iReader_user_prefs_change";

    public static final String PREFS_NAME = "iReader_user_prefs";

    /**
     * 解析配置数据
     * @param res 更新结果
     */
    public static void updatePreferences(JSONObject res) {
        try {
            // A missing field gives "", and splitting that yields one empty element, so the cache
            // becomes [""] rather than empty.
            String prefs = res.optString("preferences", "");

            String[] result = prefs.split(",");

            // 更新缓存
            if (preferences == null || (result != null && preferences.length != result.length)) {
                preferences = result;
            } else {
                // Sorting also reorders the cached array: with cache [b, a] and input "a,b" the
                // two compare equal, so the cache is kept but now reads [a, b].
                Arrays.sort(result);
                Arrays.sort(preferences);
                if (!Arrays.equals(result, preferences)) {
                    preferences = result;
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
