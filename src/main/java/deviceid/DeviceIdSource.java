package deviceid;

import com.torbedor.iReader.app.identity.IMEIHelper;

/**
 * 保存的设备标识（IMEI），没有时为空串
 */
public class DeviceIdSource {

    public static String getId() {
        return IMEIHelper.getIMEI();
    }
}
