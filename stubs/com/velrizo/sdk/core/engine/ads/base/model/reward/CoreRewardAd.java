// Stand-in for the velrizo ad SDK core's reward video ad.
package com.velrizo.sdk.core.engine.ads.base.model.reward;

import java.util.Map;

public interface CoreRewardAd {
    Object getAdObject();

    Map<String, Object> getExtraData();

    void show();
}
