/*
 * Initialises the Baidu ad SDK once per process. It reads the app id from stored preferences with
 * a default, builds and applies the configuration, and grants the SDK device-id and app-list
 * permissions. Once the static flag is set, later calls do nothing.
 */
package ad.manager;

import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

public class BaiduAdInitializer {

    public static boolean initialized = false;

    public static void init(Context cxt) {
        if (!initialized) {
            // The default goes only to getString, with no separate empty-string check.
            String appId = SPHelperTemp.getInstance().getString("sp_key_bd_appid", "YOUR_BD_APP_ID");
            LOG.I("BDAdManagerHolder", "appId = " + appId);
            BDAdConfig config = new BDAdConfig
                    .Builder()
                    .setAppsid(appId)
                    .build(cxt);
            config.init();
            MobadsPermissionSettings.setPermissionReadDeviceID(true);
            MobadsPermissionSettings.setPermissionAppList(true);

            // The flag is set only after config.init() returns, so if that call throws, a later
            // call tries again.
            initialized = true;
        }
    }
}
