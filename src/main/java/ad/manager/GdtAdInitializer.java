/*
 * Initialises the GDT ad SDK once per process. It uses the stored app id, or a default when that
 * id is empty, and tells the SDK whether the user has accepted the privacy policy before starting
 * it.
 */
package ad.manager;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

import privacy.PrivacyPolicy;

public class GdtAdInitializer {

    public static boolean initialized = false;

    public static void init(Context cxt) {
        if (!initialized) {
            String appId = SPHelperTemp.getInstance().getString("sp_key_gdt_appid","");
            // Both a missing id and a stored empty string fall back to the default.
            if (TextUtils.isEmpty(appId)) {
                appId = "YOUR_GDT_APP_ID";
            }
            LOG.I("GDTAdManagerHolder", "appId = " + appId);
            // Consent is read only on the first successful pass; later calls return early and do
            // not update it.
            GlobalSetting.setAgreePrivacyStrategy(PrivacyPolicy.isAgreed());
            GDTADManager.getInstance().initWith(cxt, appId);

            initialized = true;
        }
    }

}
