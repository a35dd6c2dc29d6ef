package sdk;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

/**
 * Starts what may only start once the user agreed to the privacy policy: the device ids (OAID)
 * and the ad SDKs.
 */
public class SdkInitializer {
    private static boolean sInitialized;

    public static synchronized void init() {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        DeviceInfor.getOaid();
        APP.initDJAdSDK("privacy_agreed");
    }
}
