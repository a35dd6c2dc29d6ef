/*
 * Banner callbacks: onAdLoaded hands over the loaded BannerAd list, the others report display,
 * exposure, click and dismissal, and failures use onAdError.
 */
package com.velrizo.sdk.ad.banner;

import com.velrizo.sdk.ad.AdListener;

import java.util.List;

public interface BannerAdListener extends AdListener {
    /**
     * 广告加载成功，用于媒体自己的广告展示控制
     */
    void onAdLoaded(List<BannerAd> bannerAd);


    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 当广告点击发生之后调用
     */
    void onAdClicked();

    /**
     * 广告消失
     */
    void onAdDismissed();


    /**
     * 广告曝光
     */
    void onAdExposed();
}
