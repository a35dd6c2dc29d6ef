/*
 * Describes the request a caller passes to AdClient.loadAd. A Builder, obtained from
 * AdClient.makeAdRequestBuilder, collects the ad type, placement id, ad count and containers,
 * along with the listener that matches the chosen ad type. build() then produces the AdRequest.
 */
package com.velrizo.sdk.ad;

import android.view.View;
import android.view.ViewGroup;

import com.velrizo.sdk.ad.banner.BannerAdListener;
import com.velrizo.sdk.ad.feedlist.ExpressAdListener;
import com.velrizo.sdk.ad.feedlist.UnifiedAdListener;
import com.velrizo.sdk.ad.fullscreen.FullScreenVideoListener;
import com.velrizo.sdk.ad.interstitial.InterstitialAdListener;
import com.velrizo.sdk.ad.reward.RewardAdListener;
import com.velrizo.sdk.ad.splash.SplashAdListener;
import com.velrizo.sdk.ad.video.UnifiedVideoOptions;

public interface AdRequest {

    /**
     * Every setter has Builder as its return type, so settings can be chained before the final
     * build() call.
     */
    interface Builder {
        Builder setType(AdType type);

        Builder setPlacementId(String placementId);

        Builder setBannerContainer(ViewGroup container);

        Builder setBannerListener(BannerAdListener listener);

        Builder setSplashAdContainer(ViewGroup container);

        Builder setSplashAdListener(SplashAdListener listener);

        Builder setUnifiedAdListener(UnifiedAdListener listener);

        Builder setExpressAdListener(ExpressAdListener listener);

        Builder setAdCount(int count);

        Builder setVideoOptions(UnifiedVideoOptions videoOptions);

        Builder setAdLoadOnly(boolean isLoadOnly);

        Builder setSpalshLoadAdOnly(boolean isLoadOnly);

        Builder setSplashSkipView(View skipView);

        Builder setInterstitialListener(InterstitialAdListener listener);

        Builder setRewardListener(RewardAdListener listener);

        Builder setFullScreenListener(FullScreenVideoListener fullScreenVideoListener);

        AdRequest build();
    }
}
