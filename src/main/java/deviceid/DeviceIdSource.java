/*
 * Returns the device id straight from IMEIHelper.getIMEI, with no caching or fallback here.
 */
package deviceid;

import com.torbedor.iReader.app.identity.IMEIHelper;

public class DeviceIdSource {

    public static String getId() {
        return IMEIHelper.getIMEI();
    }
}
