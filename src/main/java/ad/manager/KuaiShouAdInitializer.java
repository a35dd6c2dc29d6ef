/*
 * Initialises the KuaiShou ad SDK once per process. It uses the stored app id, or a default when
 * that id is empty, with download notifications and debug logging on and MAC address reading off.
 */
package ad.manager;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

public class KuaiShouAdInitializer {

    public static boolean initialized = false;

    public static void init(Context cxt) {
        if (!initialized) {
            String appId = SPHelperTemp.getInstance().getString("sp_key_ks_appid", "");
            // Both a missing id and a stored empty string fall back to the default.
            if (TextUtils.isEmpty(appId)) {
                appId = "YOUR_KS_APP_ID";
            }
            LOG.I("KuaiShouAdManagerHolder", "appId = " + appId);
            KsAdSDK.init(cxt, new SdkConfig.Builder()
                    .appId(appId)
                    .showNotification(true) //是否在通知栏显示下载信息
                    .canReadMacAddress(false) // 是否可读取设备mac地址
                    .debug(true) // 是否开启调试日志
                    .build());

            // The flag is set after KsAdSDK.init returns, so if that call throws, a later call
            // tries again.
            initialized = true;
        }
    }
}
