package util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息
 */
public class SimInfoUtil {

    /**
     * 无权限或无 SIM 卡时返回空串
     */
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
