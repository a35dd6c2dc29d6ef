/*
 * Runs three setup calls in order, once; synchronized keeps concurrent calls from repeating them.
 */
package sdk;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

import app.support.PushHelper;

public class SdkInitializer {
    private static boolean sInitialized;

    public static synchronized void init() {
        if (sInitialized) {
            return;
        }
        // Set before the calls, so a call that throws is not retried later.
        sInitialized = true;
        DeviceInfor.getOaid();
        PushHelper.init(APP.getAppContext());
        APP.initDJAdSDK("privacy_agreed");
    }
}
