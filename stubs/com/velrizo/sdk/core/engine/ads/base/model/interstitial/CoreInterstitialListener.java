// Stand-in for the velrizo ad SDK core's interstitial listener.
package com.velrizo.sdk.core.engine.ads.base.model.interstitial;

import com.velrizo.sdk.core.engine.ads.base.model.CoreListener;

import java.util.List;

public interface CoreInterstitialListener extends CoreListener {
    void onAdLoaded(List<CoreInterstitialAd> ads);

    void onVideoCached();

    void onADLeftApplication();

    void onAdShow();

    void onAdExposed();

    void onAdClicked();

    void onAdDismissed();
}
