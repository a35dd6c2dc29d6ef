// Stand-in for the velrizo ad SDK core's ad request; keeps what its builder is given.
package com.velrizo.sdk.core.engine.ads.base.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.sdk.core.engine.ads.base.model.banner.CoreBannerListener;
import com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedListener;
import com.velrizo.sdk.core.engine.ads.base.model.fullscreen.CoreFullScreenListener;
import com.velrizo.sdk.core.engine.ads.base.model.interstitial.CoreInterstitialListener;
import com.velrizo.sdk.core.engine.ads.base.model.reward.CoreRewardListener;
import com.velrizo.sdk.core.engine.ads.base.model.splash.CoreSplashListener;
import com.velrizo.sdk.core.engine.ads.base.model.video.CoreVideoOptions;

public class CoreAdRequest {

    public CoreAdType type = CoreAdType.UNKNOWN;
    public String placementId;
    public int adCount = 1;
    public ViewGroup container;
    public CoreBannerListener bannerListener;
    public CoreSplashListener splashListener;
    public CoreUnifiedListener unifiedListener;
    public CoreInterstitialListener interstitialListener;
    public CoreRewardListener rewardListener;
    public CoreFullScreenListener fullScreenListener;

    public static class CoreAdRequestBuilder {
        private final CoreAdRequest request = new CoreAdRequest();

        public CoreAdRequestBuilder(Context context) {
        }

        public CoreAdRequestBuilder setType(CoreAdType type) {
            request.type = type;
            return this;
        }

        public CoreAdRequestBuilder setSubType(String subType) {
            return this;
        }

        public CoreAdRequestBuilder setPlacementId(String placementId) {
            request.placementId = placementId;
            return this;
        }

        public CoreAdRequestBuilder setAdCount(int adCount) {
            request.adCount = adCount;
            return this;
        }

        public CoreAdRequestBuilder setLoadOnly(boolean loadOnly) {
            return this;
        }

        public CoreAdRequestBuilder setContainer(ViewGroup container) {
            request.container = container;
            return this;
        }

        public CoreAdRequestBuilder setSplashSkipView(View view) {
            return this;
        }

        public CoreAdRequestBuilder setVideoSpec(CoreVideoOptions videoSpec) {
            return this;
        }

        public CoreAdRequestBuilder setBannerListener(CoreBannerListener listener) {
            request.bannerListener = listener;
            return this;
        }

        public CoreAdRequestBuilder setSplashListener(CoreSplashListener listener) {
            request.splashListener = listener;
            return this;
        }

        public CoreAdRequestBuilder setUnifiedListener(CoreUnifiedListener listener) {
            request.unifiedListener = listener;
            return this;
        }

        public CoreAdRequestBuilder setInterstitialListener(CoreInterstitialListener listener) {
            request.interstitialListener = listener;
            return this;
        }

        public CoreAdRequestBuilder setRewardListener(CoreRewardListener listener) {
            request.rewardListener = listener;
            return this;
        }

        public CoreAdRequestBuilder setFullScreenListener(CoreFullScreenListener listener) {
            request.fullScreenListener = listener;
            return this;
        }

        public CoreAdRequest build() {
            return request;
        }
    }
}
