/*
 * Loads native ads from the GDT platform for one session, wraps each returned ad for the session's
 * listener, and sends load reports. load() initialises the platform, creates a NativeUnifiedAD
 * with this object as its listener, picks how many ads to request and starts the request. The
 * platform answers through onADLoaded or onNoAD. The extras map filled in load() and the biz type
 * set on the session during load are both read again in onADLoaded.
 */
package com.velrizo.sdk.gdt.nativead;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.velrizo.sdk.endpoint.AbstractAd;
import com.velrizo.sdk.endpoint.AdConfig;
import com.velrizo.sdk.endpoint.AdErrorInfo;
import com.velrizo.sdk.endpoint.AdReport;
import com.velrizo.sdk.endpoint.AdSession;
import com.velrizo.sdk.endpoint.AdStateHelper;
import com.velrizo.sdk.internal.engine.runtime.kit.ad.platform.gdt.AdUtils;
import com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedAd;
import com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedListener;
import util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GdtNativeLoader extends AbstractAd implements NativeADUnifiedListener {
    public static String TAG = "GHTAG";
    public NativeUnifiedAD nativeAd;
    /**
     * Passed to every wrapper built in onADLoaded; load() puts the ecpm string here, "-1" when the
     * price params have none.
     */
    public HashMap<String, Object> extras = new HashMap<>();

    public GdtNativeLoader(AdSession session, AdConfig config) {
        super(session, config);
    }

    @Override // com.velrizo.sdk.endpoint.AbstractAd
    public void load() {
        // Platform initialisation runs before the NativeUnifiedAD is created with the same app id.
        AdUtils.init(this.session.context, this.config.platformParams.getString(AdConfig.ConfigKey.APP_ID, ""));
        String appId = this.config.platformParams.getString(AdConfig.ConfigKey.APP_ID, "");
        String adspaceId = this.config.platformParams.getString(AdConfig.ConfigKey.ADSPACE_ID, "");
        this.nativeAd = new NativeUnifiedAD(this.session.context, appId, adspaceId, this);
        int adCount = this.session.adCount;
        // A session count below 1 is raised to 1, so 0 becomes 1 while 3 stays 3.
        if (this.session.adCount < 1) {
            adCount = 1;
        }
        this.extras.put("ecpm", this.config.priceParams.getString(AdConfig.ConfigKey.ECPM, "-1"));
        int advType = this.config.strategyParams.getInt(AdConfig.ConfigKey.ADV_TYPE, 0);
        // Any positive advType forces a single-ad request. Above 1 it also sets biz type 9, which
        // onADLoaded turns into error 2001006000. For example, advType 2 with a session count of 5
        // requests one ad and then drops it.
        if (advType > 0) {
            if (advType > 1) {
                AdStateHelper.setBizType(this.session, 9);
            }
            AdStateHelper.prepare(this.session, this.config);
            // only a single ad is requested in this mode
            adCount = 1;
        }
        Logger.debug(TAG, "load ad");
        this.nativeAd.setVideoADContainerRender(1);
        this.nativeAd.loadData(adCount);
        new AdReport(this.session, this.config).setEvent(6).send();
    }

    @Override // com.qq.e.ads.nativ.NativeADUnifiedListener
    public void onADLoaded(List<NativeUnifiedADData> ads) {
        Logger.debug(TAG, "ad loaded");
        int adBizType = AdStateHelper.getBizType(this.session);
        // Ads loaded under biz type 9 are discarded without the loaded report.
        if (adBizType == 9) {
            onError(new AdErrorInfo(2001006000, "GDT ad blocked"));
            return;
        }
        // The flag picks the mirror wrapper for the whole batch, never per ad.
        boolean buildMirrorAd = this.session.hasFlag("com.sdk.key.ESP", 16);
        List<CoreUnifiedAd> listCoreAd = new ArrayList<>();
        // A null or empty result still reaches the listener as an empty list, with loadedCount and
        // the reported count both 0.
        if (ads != null && ads.size() > 0) {
            for (NativeUnifiedADData ad : ads) {
                listCoreAd.add(buildMirrorAd ? new GdtMirrorNativeAd(ad, this.nativeAd, this.session, this.config, this.extras, adBizType) : new GdtNativeAd(ad, this.nativeAd, this.session, this.config, this.extras, adBizType));
            }
        }
        // The session listener must be a CoreUnifiedListener, or the cast below fails.
        this.config.loadedCount = listCoreAd.size();
        new AdReport(this.session, this.config).setEvent(5).put(AdReport.ReportKey.AD_COUNT, Integer.valueOf(listCoreAd.size())).send();
        ((CoreUnifiedListener) this.session.listener).onAdLoaded(listCoreAd);
    }

    @Override // com.qq.e.ads.nativ.NativeADUnifiedListener
    public void onNoAD(AdError error) {
        Logger.error(TAG, "onAdError %s", error);
        // The platform's code and message are carried unchanged into AdErrorInfo.
        onError(new AdErrorInfo(error.getErrorCode(), error.getErrorMsg()));
    }
}
