// Stand-in for the velrizo ad SDK core's reward video listener.
package com.velrizo.sdk.core.engine.ads.base.model.reward;

import com.velrizo.sdk.core.engine.ads.base.model.CoreListener;

import java.util.List;

public interface CoreRewardListener extends CoreListener {
    void onAdLoaded(List<CoreRewardAd> ads);

    void onVideoCached();

    void onAdShow();

    void onAdExposed();

    void onReward();

    void onVideoComplete();

    void onAdClicked();

    void onAdDismissed();
}
