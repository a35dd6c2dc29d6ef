/*
 * Reads whether the splash screen is enabled, defaulting to on when the flag was never stored. It
 * reports splash skips and third-party ad state as analytics events with string parameters.
 */
package splash;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

public class SplashMonitor {
    public static final String KEY_SPLASH_ENABLE = "SKSplashEnable";

    public static boolean isSplashEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_SPLASH_ENABLE, true);
    }

    public static void reportSkipReason(String code, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("reason", reason);
        BEvent.event("splash_skip", params);
    }

    public static void reportThirdAdState(boolean enableThirdAd, boolean inThirdTime) {
        Map<String, String> params = new HashMap<>();
        // Booleans go out as the strings "true" or "false", because every event parameter here is
        // a string.
        params.put("enable", String.valueOf(enableThirdAd));
        params.put("in_time", String.valueOf(inThirdTime));
        BEvent.event("splash_third_ad_state", params);
    }
}
