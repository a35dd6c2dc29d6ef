// Stand-in for the velrizo ad SDK core's banner listener.
package com.velrizo.sdk.core.engine.ads.base.model.banner;

import com.velrizo.sdk.core.engine.ads.base.model.CoreListener;

import java.util.List;

public interface CoreBannerListener extends CoreListener {
    void onAdLoaded(List<CoreBannerAd> ads);

    void onADCloseOverlay();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onAdClicked();

    void onAdDismissed();

    void onAdExposed();
}
