package p5;

import com.torbedor.iReader.adThird.ThirdPartyTracker;

import org.json.JSONObject;

/**
 * 报一次阅读的时长：从打开到现在，连同设备
 */
public class ReadTimeReporter {

    private static final ReadTimeReporter INSTANCE = new ReadTimeReporter();

    public static ReadTimeReporter getInstance() {
        return INSTANCE;
    }

    /**
     * startTime 小于等于 0 时不报
     */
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
