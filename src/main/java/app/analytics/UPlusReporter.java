/*
 * Reports one analytics event, wrapping the given string as its single "params" entry.
 */
package app.analytics;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class UPlusReporter {

    public static void report(String params) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("params", params);
        BEvent.event("uplus", map);
    }
}
