/*
 * Wraps the SmAntiFraud device-fingerprint SDK behind one lazily created shared instance. init
 * configures and creates the SDK, marks it ready and stores the init time on the elapsed-realtime
 * clock. getEncodedDeviceId returns an empty string until init has run and for INTERVAL_MS after
 * it, then returns the SDK's device ID URL-encoded as UTF-8.
 */
package app.antifraud;

import android.content.Context;
import android.os.SystemClock;

import com.ishumei.smantifraud.SmAntiFraud;

import java.net.URLEncoder;

/**
 * 设备风控服务
 */
public class AntiFraudHelper {
    /**
     * Set only by init; while false getEncodedDeviceId returns "".
     */
    public boolean deviceIdReady;
    public long lastInitTime;
    public static final int INTERVAL_MS = 2 * 1000;
    public static AntiFraudHelper instance;
    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static AntiFraudHelper getInstance() {
        if (instance == null) {
            synchronized (AntiFraudHelper.class) {
                if (instance == null) {
                    instance = new AntiFraudHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取DeviceId
     * @return ""/urlEncodedDeviceId
     */
    public String getEncodedDeviceId() {
        if (!deviceIdReady) {
            return "";
        }
        // 初始化后 INTERVAL_MS 内不获取 deviceId
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes; e.g. init at 10000 ms and a call at 11500 ms
        // gives 1500 < 2000, so "" is returned, while at 12000 ms the ID is fetched.
        boolean canRequest  = (now - lastInitTime) >= INTERVAL_MS;
        if (!canRequest) {
            return "";
        }
        return urlEncode(SmAntiFraud.getDeviceId());
    }

    /**
     * 初始化风控 SDK
     * @param context not null
     */
    public void init(Context context) {

        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
        option.setOrganization("YOUR_ORGANIZATION");
        option.setAppId("default");
        // 本地公钥
        option.setPublicKey("YOUR_PUBLIC_KEY");
        SmAntiFraud.create(context, option);
        // Readiness and the timestamp are set only after create returns, so if create throws,
        // deviceIdReady stays false.
        deviceIdReady = true;
        lastInitTime = SystemClock.elapsedRealtime();
    }

    /**
     * Any exception from encoding is swallowed and the input comes back unchanged, including null.
     */
    public String urlEncode(String input) {
        String output = input;
        try {
            output = URLEncoder.encode(output, "utf-8");
        } catch (Throwable ignore) {
        }

        return output;
    }
}
