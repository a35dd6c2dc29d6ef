package app.push;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送数据的小工具
 */
public class PushDataUtil {

    /**
     * 推送的 data 是 {"url": ...}
     */
    public static String parseUrl(String data) throws JSONException {
        return new JSONObject(data).optString("url", "");
    }

    public static String getDeviceId() {
        return Device.DEVICE_ID;
    }

    /**
     * 系统通知开关是否打开
     */
    public static boolean isNotificationEnabled() {
        return Util.isNotificationEnabled(APP.getAppContext());
    }
}
