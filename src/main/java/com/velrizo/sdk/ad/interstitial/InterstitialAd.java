/*
 * Handle for one loaded interstitial ad: the caller shows it, can read its underlying ad object
 * and extra data, and destroys it when done.
 */
package com.velrizo.sdk.ad.interstitial;

import java.util.Map;

/**
 * 插屏广告
 */
public interface InterstitialAd {

    Object getAdObject();

    Map<String, Object> getExtraData();

    void show();

    void destroy();
}
