/*
 * Asks the ad proxy to preload a reward video for a given placement, optionally for a specific ad
 * code position. Each call builds a Bundle with the preload action code, the position and the
 * preload flag, then sends it through a freshly created AdProxy. The reply is only logged. If no
 * proxy can be created, nothing happens.
 */
package ad.manager;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.LOG;

/**
 * @Description 激励视频预加载
 */
public class RewardVideoPreloader {

    public static RewardVideoPreloader instance = null;

    /**
     * Uses the same lazy double-checked creation as the other managers, so all callers share one
     * preloader.
     */
    public static RewardVideoPreloader getInstance() {
        if (instance == null) {
            synchronized (RewardVideoPreloader.class) {
                if (instance == null) {
                    instance = new RewardVideoPreloader();
                }
            }
        }
        return instance;
    }

    public void preLoadRewardVideo(String position) {
        LOG.D("GZGZ", "performPreLoadRewardVideo " + position);
        // A new proxy is requested on every call. When the factory returns null, the preload is
        // skipped with no error or callback.
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            // Sets the ACTION value PRE_LOAD_ACTION_CODE, together with PRE_LOAD set to true,
            // which is what identifies this transaction as a preload.
            bundle.putInt(RewardVideoKeys.ACTION, RewardVideoKeys.PRE_LOAD_ACTION_CODE);
            bundle.putString(RewardVideoKeys.POSITION, position);
            bundle.putBoolean(RewardVideoKeys.PRE_LOAD, true);
            // The callback only logs the reply; the caller gets no result back.
            proxy.transact(bundle, new Callback() {
                @Override
                public void onReply(Bundle data, Object... args) {
                    LOG.D("GZGZ", "onReply " + data.toString());
                }
            });
        }
    }

    /**
     * Does the same as preLoadRewardVideo but also adds CODE_ID, so the proxy receives the exact
     * ad code position to preload.
     */
    public void preLoadRewardVideoWithCode(String position, String codeId) {
        LOG.D("GZGZ", "performPreLoadRewardVideo " + position);
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(RewardVideoKeys.ACTION, RewardVideoKeys.PRE_LOAD_ACTION_CODE);
            bundle.putString(RewardVideoKeys.POSITION, position);
            bundle.putBoolean(RewardVideoKeys.PRE_LOAD, true);
            bundle.putString(RewardVideoKeys.CODE_ID, codeId);
            proxy.transact(bundle, new Callback() {
                @Override
                public void onReply(Bundle data, Object... args) {
                    LOG.D("GZGZ", "onReply " + data.toString());
                }
            });
        }
    }
}
