// Stand-in for the velrizo ad SDK core's fullscreen listener.
package com.velrizo.sdk.core.engine.ads.base.model.fullscreen;

import com.velrizo.sdk.core.engine.ads.base.model.CoreListener;

import java.util.List;

public interface CoreFullScreenListener extends CoreListener {
    void onAdLoaded(List<CoreFullScreenAd> ads);

    void onVideoCached();

    void onADLeftApplication();

    void onAdShow();

    void onAdExposed();

    void onAdClicked();

    void onAdDismissed();
}
