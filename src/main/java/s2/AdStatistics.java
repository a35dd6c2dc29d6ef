/*
 * Singleton that sends one ad event to the behavior event log under a fixed name, with the
 * caller's parameters copied and the event number added as text.
 */
package s2;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

public class AdStatistics {

    private static final AdStatistics INSTANCE = new AdStatistics();

    public static AdStatistics getInstance() {
        return INSTANCE;
    }

    public void report(Activity activity, int event, Map<String, String> params) {
        ArrayMap<String, String> map = new ArrayMap<>();
        if (params != null) {
            map.putAll(params);
        }
        // Put after the copy, so a caller's own ad_event entry is replaced.
        map.put("ad_event", String.valueOf(event));
        BEvent.event("ad_stat", map);
    }
}
