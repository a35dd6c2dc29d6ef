/*
 * Builds a URL query string with keys and values percent-encoded by Uri.encode, optionally placing
 * one chosen key first and the rest in the map's iteration order.
 */
package urlparam;

import android.net.Uri;

import java.util.Map;

public class UrlParamUtil {

    public static String buildQuery(Map<String, String> params, String firstKey) {
        StringBuilder sb = new StringBuilder();
        if (firstKey != null && params.containsKey(firstKey)) {
            append(sb, firstKey, params.get(firstKey));
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // firstKey is skipped here so it appears once; {b=2, a=1} iterated in that order with
            // firstKey a yields a=1&b=2.
            if (!entry.getKey().equals(firstKey)) {
                append(sb, entry.getKey(), entry.getValue());
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        // A null value becomes empty, giving key= in the query.
        sb.append(Uri.encode(key)).append('=').append(Uri.encode(value == null ? "" : value));
    }
}
