/*
 * Callback contract for rewarded ads, extending AdListener: ads arrive as a list on load, then
 * show, exposure, click, video completion, reward and dismissal events follow.
 */
package com.velrizo.sdk.ad.reward;

import com.velrizo.sdk.ad.AdListener;

import java.util.List;

public interface RewardAdListener extends AdListener {

    void onAdLoaded(List<RewardAd> ads);

    void onAdClicked();

    void onAdExposed();
    /**
     * 奖励条件达成
     */
    void onReward();

    void onVideoComplete();

    void onAdShow();

    /**
     * 广告关闭了
     */
    void onAdDismissed();
}
