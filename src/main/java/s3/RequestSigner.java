/*
 * Signs parameter maps by adding a sign computed by MD5.md5 over the sorted parameters plus a
 * per-install random key stored in shared preferences. sign loads the key lazily through init, so
 * callers need not call init first; refresh clears the in-memory key and re-reads it, which gets
 * back the stored one.
 */
package s3;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.MD5;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class RequestSigner {

    private static final String PREFS = "request_signer";
    private static final String KEY_SIGN_KEY = "sign_key";

    private static String sKey;

    public static synchronized void init() {
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(PREFS, 0);
        String key = prefs.getString(KEY_SIGN_KEY, null);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_SIGN_KEY, key).apply();
        }
        sKey = key;
    }

    public static synchronized void refresh() {
        sKey = null;
        init();
    }

    public static void addSignParams(Map params) {
        sign(params);
    }

    @SuppressWarnings("unchecked")
    public static void sign(Map params) {
        if (params == null) return;
        String key;
        synchronized (RequestSigner.class) {
            if (sKey == null) init();
            key = sKey;
        }
        // An old sign is removed so it is not hashed itself, and the fresh timestamp becomes part
        // of the digest.
        params.remove("sign");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Example: {b=2, a=1} with timestamp t hashes "a=1&b=2&timestamp=t&" followed by the key;
        // null values become "null".
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Object entry : params.entrySet()) {
            Map.Entry<Object, Object> e = (Map.Entry<Object, Object>) entry;
            sorted.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append(key);
        params.put("sign", MD5.md5(text.toString()));
    }
}
