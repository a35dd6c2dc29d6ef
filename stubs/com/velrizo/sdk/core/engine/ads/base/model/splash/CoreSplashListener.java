// Stand-in for the velrizo ad SDK core's splash listener.
package com.velrizo.sdk.core.engine.ads.base.model.splash;

import com.velrizo.sdk.core.engine.ads.base.model.CoreListener;

import java.util.List;

public interface CoreSplashListener extends CoreListener {
    void onAdLoaded(List<CoreSplashAd> ads);

    void onADPresent();

    void onAdTick(long tick);

    void onAdExposed();

    void onAdClicked();

    void onAdDismissed();
}
