/*
 * Holds the app keys, secrets and IDs that PushHelper passes to the push SDK and to its vendor
 * channel registrations.
 */
package app.support;

import com.torbedor.iReader.app.Device;

/**
 * 推送相关配置
 */
public class PushConfig {
    //  umeng config
    public static final String UMENG_APP_KEY = "UMENG_APP_KEY_PLACEHOLDER";
    public static final String UMENG_APP_SECRET = "UMENG_APP_SECRET_PLACEHOLDER";

    //  xiaomi config
    public static final String XIAOMI_APP_ID = "XIAOMI_APP_ID_PLACEHOLDER";
    public static final String XIAOMI_APP_KEY = "XIAOMI_APP_KEY_PLACEHOLDER";

    /**
     * Taken from Device, so the push SDK's init and preInit report the same channel as the rest of
     * the app.
     */
    public static final String CHANNEL_ID = Device.CHANNEL_ID;

    // meizu config
    public static final String MEIZU_APP_ID = "MEIZU_APP_ID_PLACEHOLDER";

    //  oppo config
    public static final String OPPO_APP_KEY = "OPPO_APP_KEY_PLACEHOLDER";
    public static final String OPPO_APP_SECRET = "OPPO_APP_SECRET_PLACEHOLDER";

    //  vivo config
    public static final String VIVO_APP_SECRET = "VIVO_APP_SECRET_PLACEHOLDER";
}
