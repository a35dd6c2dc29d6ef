/*
 * Returns the subscriber id from TelephonyManager. It gives "" when the service is absent, the id
 * is null, or the call throws, for example a SecurityException when permission is missing.
 */
package util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimInfoUtil {

    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager == null ? null : manager.getSubscriberId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }
}
