/*
 * Wraps a RewardVideoAD so the host SDK can load and show a rewarded video through CoreRewardAd.
 * load() builds the ad with a dynamic-proxy listener, and ListenerHandler routes each listener
 * callback by method name to a method here. Those methods send an AdReport with a stage number
 * and/or record state into adParams, then forward the event to session.callback when it is a
 * CoreRewardListener. The loaded flag, set by onLoad and cleared by load(), gates show() and
 * decides whether onError reaches the callback, while shown lets show() display the ad at most
 * once per adapter.
 */
package com.velrizo.sdk.reward.gdt.video;

import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.velrizo.sdk.internal.core.ad.framework.AdHelper;
import com.velrizo.sdk.core.engine.ads.base.model.reward.CoreRewardAd;
import com.velrizo.sdk.core.engine.ads.base.model.reward.CoreRewardListener;
import com.velrizo.sdk.internal.core.ad.framework.api.spec.AdSpec;
import com.velrizo.sdk.endpoint.AbstractAd;
import com.velrizo.sdk.endpoint.AdConfig;
import com.velrizo.sdk.endpoint.AdErrorInfo;
import com.velrizo.sdk.endpoint.AdReport;
import com.velrizo.sdk.endpoint.AdSession;
import com.velrizo.sdk.endpoint.AdStateHelper;
import com.velrizo.sdk.internal.engine.runtime.kit.ad.platform.gdt.AdUtils;
import com.velrizo.sdk.internal.core.ad.framework.channel.network.gdt.reward.AdViewBinder;
import com.velrizo.sdk.internal.core.ad.framework.store.ConfigStore;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAdapter extends AbstractAd implements CoreRewardAd {
    /**
     * Cleared by each load() and set by onLoad; show() does nothing while it is false.
     */
    public boolean loaded = false;
    /**
     * Flipped once by show() with compareAndSet, so concurrent or repeated show() calls display
     * the ad only once.
     */
    public AtomicBoolean shown = new AtomicBoolean();
    public RewardVideoAD rewardVideoAD;

    /**
     * Shared state array written by the AdStateHelper calls in the callbacks and passed to
     * tryClick in onClick.
     */
    public Object[] adParams = AdHelper.createParams();

    public RewardVideoAdapter(AdSession session, AdConfig config) {
        super(session, config);
    }

    public void onReward2() {
        Log.e("XXX", "reward onReward");
        // Records state code 1 in adParams before the listener is told; onVideoComplete2 uses code
        // 2.
        AdStateHelper.record(adParams, 1);
        if (session.callback instanceof CoreRewardListener) {
            ((CoreRewardListener) session.callback).onReward();
        }
    }

    public void onVideoComplete2() {
        Log.e("xxx", "reward onVideoComplete");
        AdStateHelper.record(adParams, 2);
        if (session.callback instanceof CoreRewardListener) {
            ((CoreRewardListener) session.callback).onVideoComplete();
        }
    }

    public void onVideoCached() {
        if (session.callback instanceof CoreRewardListener) {
            ((CoreRewardListener) session.callback).onVideoCached();
        }
    }

    public void onShow() {
        AdSession as = session;
        // Records the session params, adParams, session id and ad type before the slot and source,
        // then the optional extra and payload.
        AdStateHelper.record(as.params, adParams, as.id, config.getAdType());
        AdStateHelper.recordConfig(session.params, config.getSlot(), config.getSource());
        if (session.getExtra() != null) {
            AdStateHelper.record(session.params, session.getExtra());
        }
        byte[] payload = session.payload.getBytes();
        if (payload != null) {
            AdStateHelper.record(session.params, payload);
        }
        // Marks adParams last, just before onAdShow is forwarded.
        AdStateHelper.record(adParams, true, true);

        if (session.callback instanceof CoreRewardListener) {
            ((CoreRewardListener) session.callback).onAdShow();
        }
    }


    public void onClose() {
        new AdReport(session, config).setStage(2).send();
        if (session.callback instanceof CoreRewardListener) {
            ((CoreRewardListener) session.callback).onAdDismissed();
        }
    }

    public void onClick() {
        AdReport report = new AdReport(session, config);
        // The report is sent whether or not tryClick succeeds, but onAdClicked fires only when it
        // returns true.
        boolean clicked = report.tryClick(config, null, 0L, adParams);
        report.send();

        if (clicked && session.callback instanceof CoreRewardListener) {
            ((CoreRewardListener) session.callback).onAdClicked();
        }
    }

    public void onExpose() {
        // Stage 4 report carries the configured DEFAULT_KEY value, or "-1" when that key has no
        // value.
        new AdReport(session, config).setStage(4).put(AdReport.Param.REPORT_VALUE, config.extras.getValue(AdConfig.ConfigKey.DEFAULT_KEY, "-1")).send();
        if (session.callback instanceof CoreRewardListener) {
            ((CoreRewardListener) session.callback).onAdExposed();
        }
    }

    // Dispatches the proxied RewardVideoADListener callbacks by method name.
    public class ListenerHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Dispatch is by name only, so a listener method not listed here does nothing and the
            // proxy returns null.
            String name = method.getName();
            if ("onADLoad".equals(name)) {
                onLoad();
            } else if ("onVideoCached".equals(name)) {
                onVideoCached();
            } else if ("onADLoad".equals(name)) {
                onLoad();
            } else if ("onADShow".equals(name)) {
                onShow();
            } else if ("onADExpose".equals(name)) {
                onExpose();
            } else if ("onReward".equals(name)) {
                onReward2();
            } else if ("onADClick".equals(name)) {
                onClick();
            } else if ("onVideoComplete".equals(name)) {
                onVideoComplete2();
            } else if ("onADClose".equals(name)) {
                onClose();
            } else if ("onError".equals(name)) {
                // onError expects the AdError as the first argument.
                onError((AdError) args[0]);
            }
            return null;
        }
    }

    @Override
    public void load() {
        Object id = AdConfig.ConfigKey.APP_ID;
        Object posId = AdConfig.ConfigKey.POS_ID;
        ConfigStore config1 = this.config.store;

        AdSpec spec = session.spec;
        // The app id goes to AdUtils before the RewardVideoAD is built, using an empty string when
        // it is not configured.
        AdUtils.setAppId(session.context, config1.getValue(AdConfig.ConfigKey.APP_ID, ""));
        // Without a spec, volume defaults to on.
        boolean volumeOn = spec != null ? spec.isEnabled() : true;

        // The listener is a proxy, so every RewardVideoADListener call goes through
        // ListenerHandler.invoke.
        Object proxy = Proxy.newProxyInstance(RewardVideoADListener.class.getClassLoader(), new Class<?>[]{RewardVideoADListener.class}, new ListenerHandler());
        rewardVideoAD = new RewardVideoAD(session.context, config1.getValue(id), config1.getValue(posId), (RewardVideoADListener) proxy, volumeOn);
        // Reset before loadAD so an error from this request is judged as a pre-load failure in
        // onError.
        loaded = false;
        // Stage 6 is reported before the request starts; onLoad reports 5 and onError reports 0.
        new AdReport(session, config).setStage(6).send();
        rewardVideoAD.loadAD();
    }

    public void onError(AdError adError) {
        AdErrorInfo error = new AdErrorInfo(adError.getErrorCode(), adError.getErrorMsg());
        new AdReport(session, config).setStage(0).setError(error).send();

        // A failure is always reported, but the callback gets onFail only after a successful load
        // or when the config is not deferred; e.g. a deferred config failing before onADLoad gets
        // no onFail.
        if (loaded || !config.isDeferred()) {
            session.callback.onFail(error);
        }
    }

    public void onLoad() {
        loaded = true;
        new AdReport(session, config).setStage(5).send();
        // The ad is handed to onAdLoaded as a one-element list holding this adapter.
        ArrayList<CoreRewardAd> ads = new ArrayList<>();
        ads.add(this);
        if (session.callback instanceof CoreRewardListener) {
            ((CoreRewardListener) session.callback).onAdLoaded(ads);
        }
    }

    @Override
    public Map<String, Object> getExtraData() {
        // No extra data is exposed; callers receive null.
        return null;
    }

    @Override
    public void show() {
        // Needs a finished load, an ad the SDK has not shown yet, and the first successful flip of
        // shown.
        if (loaded && rewardVideoAD != null && !rewardVideoAD.hasShown() && shown.compareAndSet(false, true)) {
            // The ad is bound to container before showAD is called.
            AdViewBinder.bind(rewardVideoAD, container);
            rewardVideoAD.showAD();
        }
    }

    @Override
    public Object getAdObject() {
        // Null until load() has built the ad.
        return rewardVideoAD;
    }
}
