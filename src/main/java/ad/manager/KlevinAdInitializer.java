/*
 * Initialises the Klevin ad SDK once per process. It uses the stored app id, with a default, and
 * debug mode switched off. The outcome arrives through a listener that only logs success, failure
 * and OAID support; nothing in the app reacts to it.
 */
package ad.manager;

import android.content.Context;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.listener.InitializationListener;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

public class KlevinAdInitializer {

    public static boolean initialized = false;

    public static void init(Context cxt) {
        if (!initialized) {
            String appId = SPHelperTemp.getInstance().getString("sp_key_yky_appid","YOUR_YKY_APP_ID");
            LOG.I("YKYAdManagerHolder", "appId = " + appId);
            // The appId, debug mode and download network type are set on the builder before
            // build(), and the built config goes straight to KlevinManager.init along with the
            // listener.
            KlevinManager.init(cxt, new KlevinConfig.Builder()
                    .appId(appId)  //设置开发者appId
                    .debugMode(false)   //设置调试模式
                    .directDownloadNetworkType(31)   //设置下载网络
                    .build(), new InitializationListener() {
                @Override
                public void onSuccess() {
                    //init onSuccess
                    LOG.I("YKYAdManagerHolder", "init onSuccess ");
                }

                @Override
                public void onError(int code, String msg) {
                    //init on failure
                    LOG.I("YKYAdManagerHolder", "init onFail : " + code + ", msg = " + msg);
                }

                // The flag b tells whether an OAID is available; the oaid value is only logged
                // when b is true.
                @Override
                public void onIdentifier(boolean b, String oaid) {
                    if (b) {
                        LOG.I("YKYAdManagerHolder", "oaid=" + oaid);
                    } else {
                        LOG.I("YKYAdManagerHolder", "not support oaid");
                    }
                }
            });

            // The flag is set as soon as KlevinManager.init returns, whatever the listener reports
            // later. A failure reported through onError therefore does not make a later call
            // retry.
            initialized = true;
        }
    }

}
