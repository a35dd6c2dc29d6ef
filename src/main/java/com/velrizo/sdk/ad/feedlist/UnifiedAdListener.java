/*
 * Receives loaded unified feed ads as one list; failures arrive through onAdError.
 */
package com.velrizo.sdk.ad.feedlist;

import com.velrizo.sdk.ad.AdListener;

import java.util.List;

public interface UnifiedAdListener extends AdListener {
    /**
     * 广告加载成功，用于媒体自己的广告展示控制
     */
    void onAdLoaded(List<UnifiedAd> ad);
}
