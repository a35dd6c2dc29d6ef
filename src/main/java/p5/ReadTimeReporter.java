/*
 * Reports a "read_time" event with the milliseconds elapsed since startTime and a device string. A
 * start time of zero or less sends nothing, and any exception while building or sending the event
 * is swallowed.
 */
package p5;

import com.torbedor.iReader.adThird.ThirdPartyTracker;

import org.json.JSONObject;

public class ReadTimeReporter {

    private static final ReadTimeReporter INSTANCE = new ReadTimeReporter();

    public static ReadTimeReporter getInstance() {
        return INSTANCE;
    }

    public void report(long startTime, String device) {
        if (startTime <= 0) {
            return;
        }
        try {
            ThirdPartyTracker.trackEvent("read_time", new JSONObject()
                    .put("duration", System.currentTimeMillis() - startTime).put("device", device));
        } catch (Exception e) {
            // not reported
        }
    }
}
