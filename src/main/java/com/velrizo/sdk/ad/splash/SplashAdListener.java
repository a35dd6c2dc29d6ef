/*
 * Callback contract for splash ads, extending AdListener: ads arrive as a list on load, a tick
 * value is reported through onAdTick, and exposure, click and dismissal events follow.
 */
package com.velrizo.sdk.ad.splash;

import com.velrizo.sdk.ad.AdListener;

import java.util.List;

public interface SplashAdListener extends AdListener {

    void onAdLoaded(List<SplashAd> ads);

    void onAdTick(long tick);

    /**
     * 广告曝光了
     */
    void onAdExposed();

    /**
     * 广告被点击了
     */
    void onAdClicked();

    /**
     * 广告关闭
     */
    void onAdDismissed();
}
