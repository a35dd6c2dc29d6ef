/*
 * Small static helpers for push handling: reading a url from a JSON string, the device id, and
 * whether notifications are enabled.
 */
package app.push;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataUtil {

    public static String parseUrl(String data) throws JSONException {
        // Throws JSONException on malformed input; a missing url gives an empty string.
        return new JSONObject(data).optString("url", "");
    }

    public static String getDeviceId() {
        return Device.DEVICE_ID;
    }

    public static boolean isNotificationEnabled() {
        return Util.isNotificationEnabled(APP.getAppContext());
    }
}
