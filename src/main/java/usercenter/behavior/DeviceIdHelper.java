/*
 * Collects device descriptors: an encrypted device id and an update version taken from app-wide
 * values, a "WxH" pixel string, the phone slot count and a SIM carrier code. init caches the
 * screen size once in a volatile static, while getScreenSize reads fresh display metrics on every
 * call. The telephony methods query TelephonyManager on each call and fall back to fixed codes
 * when the service or SIM is unavailable.
 */
package usercenter.behavior;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;

public class DeviceIdHelper {

    /**
     * Carrier codes returned by getSimType. An operator that no case matches is returned as its
     * raw MCC+MNC string, so callers can see values outside these four.
     */
    private static final String SIM_MOBILE = "0";
    private static final String SIM_UNICOM = "1";
    private static final String SIM_INVALID = "2";
    private static final String SIM_TELECOM = "3";

    private static volatile String sScreenSize;

    public static void init(Context context) {
        // Only a call made while the field is still unset computes the size. Later calls keep the
        // stored string even if the display changes.
        if (sScreenSize == null) {
            sScreenSize = getScreenSize(context);
        }
    }

    public static String getDeviceId(Context context) {
        return DeviceInfor.getEncryptDeviceId();
    }

    public static String getInnerVersion(Context context) {
        return Device.APP_UPDATE_VERSION;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes before height, so a 1080 by 2340 portrait display gives "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getSimNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the number of phone slots as text, or "0" when the telephony service is absent.
        return tm == null ? "0" : String.valueOf(tm.getPhoneCount());
    }

    public static String getSimType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than ready, such as absent or PIN-locked, returns SIM_INVALID before the
        // operator is read.
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return SIM_INVALID;
        }
        String operator = tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return SIM_INVALID;
        }
        // For example, "46002" gives "0" and "46011" gives "3", while "31026" reaches the default
        // branch and comes back unchanged.
        switch (operator) {
            case "46000":
            case "46002":
            case "46007":
                return SIM_MOBILE;
            case "46001":
                return SIM_UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return SIM_TELECOM;
            default:
                return operator;
        }
    }
}
