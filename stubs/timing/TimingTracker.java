// Stand-in for the telrono ad SDK's timing tracker: keeps each step's start time and logs how long
// ago each started when flushed.
package timing;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class TimingTracker {
    public static final String GET_AD_REQUEST = "get_ad_request";
    private static final Map<String, Long> starts = new LinkedHashMap<>();

    public static synchronized void recordStart(String step, long startMillis) {
        starts.put(step, startMillis);
    }

    public static synchronized void flush() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : starts.entrySet()) {
            Log.d("TimingTracker", entry.getKey() + " " + (now - entry.getValue()) + " ms");
        }
        starts.clear();
    }
}
