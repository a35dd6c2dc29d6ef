// Stand-in for the velrizo ad SDK core's interstitial ad.
package com.velrizo.sdk.core.engine.ads.base.model.interstitial;

import java.util.Map;

public interface CoreInterstitialAd {
    Object getAdObject();

    Map<String, Object> getExtraData();

    void show();

    void destroy();
}
