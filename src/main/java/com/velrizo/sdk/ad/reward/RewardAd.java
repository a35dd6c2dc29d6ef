/*
 * Handle for one loaded rewarded ad, exposing its underlying object and extra data and a way to
 * show it.
 */
package com.velrizo.sdk.ad.reward;

import java.util.Map;

/**
 * 激励广告
 */
public interface RewardAd {
    Object getAdObject();

    Map<String, Object> getExtraData();

    void show();
}
