/*
 * Full-screen video callbacks: onAdLoaded hands over the FullScreenAd list to show, the others
 * report display, exposure, video completion, click and dismissal, and errors use the inherited
 * onAdError.
 */
package com.velrizo.sdk.ad.fullscreen;

import com.velrizo.sdk.ad.AdListener;

import java.util.List;

public interface FullScreenVideoListener extends AdListener {
    /**
     * 广告加载成功，用于媒体自己的广告展示控制
     */
    void onAdLoaded(List<FullScreenAd> ad);

    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 广告视频完成
     */
    void onAdVideoCompleted();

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
