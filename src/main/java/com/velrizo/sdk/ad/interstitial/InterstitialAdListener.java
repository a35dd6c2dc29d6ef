/*
 * Callback contract for interstitial ads, extending the common AdListener: a load result comes as
 * a list of ads, then events follow as the shown ad is clicked, exposed, shown and closed.
 */
package com.velrizo.sdk.ad.interstitial;

import com.velrizo.sdk.ad.AdListener;

import java.util.List;

public interface InterstitialAdListener extends AdListener {

    void onAdLoaded(List<InterstitialAd> ads);

    /**
     * 广告被点击了
     */
    void onAdClicked();

    /**
     * 广告曝光了
     */
    void onAdExposed();

    void onAdShow();

    /**
     * 广告关闭了
     */
    void onAdDismissed();

}
