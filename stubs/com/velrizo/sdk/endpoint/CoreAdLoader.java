// Stand-in for the velrizo ad SDK core's loader, which would ask the ad networks. A load answers
// at once through the request's listener with the ads asked for; showing an ad puts a plain view
// in the request's container and reports show, exposure (and reward) as the SDK would.
package com.velrizo.sdk.endpoint;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.sdk.ad.video.UnifiedAdVideoView;
import com.velrizo.sdk.core.engine.ads.base.model.CoreAdError;
import com.velrizo.sdk.core.engine.ads.base.model.CoreAdRequest;
import com.velrizo.sdk.core.engine.ads.base.model.banner.CoreBannerAd;
import com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedAd;
import com.velrizo.sdk.core.engine.ads.base.model.fullscreen.CoreFullScreenAd;
import com.velrizo.sdk.core.engine.ads.base.model.interstitial.CoreInterstitialAd;
import com.velrizo.sdk.core.engine.ads.base.model.reward.CoreRewardAd;
import com.velrizo.sdk.core.engine.ads.base.model.splash.CoreSplashAd;
import com.velrizo.sdk.core.internal.ads.base.common.video.VideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CoreAdLoader {

    public CoreAdLoader(Context context) {
    }

    public CoreAdRequest.CoreAdRequestBuilder makeBuilder(Activity activity) {
        return new CoreAdRequest.CoreAdRequestBuilder(activity);
    }

    public CoreAdRequest.CoreAdRequestBuilder makeBuilder(Context context) {
        return new CoreAdRequest.CoreAdRequestBuilder(context);
    }

    public Object copy() {
        return null;
    }

    public void release() {
    }

    public void loadAd(final CoreAdRequest request) {
        int count = Math.max(1, request.adCount);
        switch (request.type) {
            case SPLASH:
                if (request.splashListener != null) {
                    List<CoreSplashAd> ads = new ArrayList<>();
                    ads.add(new StandInAd(request));
                    request.splashListener.onAdLoaded(ads);
                    return;
                }
                break;
            case BANNER:
                if (request.bannerListener != null) {
                    List<CoreBannerAd> ads = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        ads.add(new StandInAd(request));
                    }
                    request.bannerListener.onAdLoaded(ads);
                    return;
                }
                break;
            case INFORMATION_FLOW:
                if (request.unifiedListener != null) {
                    List<CoreUnifiedAd> ads = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        ads.add(new StandInUnifiedAd(request.placementId + "_" + i));
                    }
                    request.unifiedListener.onAdLoaded(ads);
                    return;
                }
                break;
            case REWARD_VIDEO:
                if (request.rewardListener != null) {
                    List<CoreRewardAd> ads = new ArrayList<>();
                    ads.add(new StandInAd(request));
                    request.rewardListener.onVideoCached();
                    request.rewardListener.onAdLoaded(ads);
                    return;
                }
                break;
            case INTERSTITIAL:
                if (request.interstitialListener != null) {
                    List<CoreInterstitialAd> ads = new ArrayList<>();
                    ads.add(new StandInAd(request));
                    request.interstitialListener.onAdLoaded(ads);
                    return;
                }
                break;
            case FULL_SCREEN_VIDEO:
                if (request.fullScreenListener != null) {
                    List<CoreFullScreenAd> ads = new ArrayList<>();
                    ads.add(new StandInAd(request));
                    request.fullScreenListener.onAdLoaded(ads);
                    return;
                }
                break;
            default:
                break;
        }
        CoreAdError error = new CoreAdError(-1, "no ad for type " + request.type);
        if (request.splashListener != null) request.splashListener.onAdError(error);
        if (request.bannerListener != null) request.bannerListener.onAdError(error);
        if (request.unifiedListener != null) request.unifiedListener.onAdError(error);
        if (request.rewardListener != null) request.rewardListener.onAdError(error);
        if (request.interstitialListener != null) request.interstitialListener.onAdError(error);
        if (request.fullScreenListener != null) request.fullScreenListener.onAdError(error);
    }

    private static class StandInAd implements CoreSplashAd, CoreBannerAd, CoreRewardAd, CoreInterstitialAd, CoreFullScreenAd {
        private final CoreAdRequest request;
        private final long expireTimestamp = System.currentTimeMillis() + 30 * 60 * 1000;
        private View view;

        StandInAd(CoreAdRequest request) {
            this.request = request;
        }

        @Override
        public Object getAdObject() {
            return view;
        }

        @Override
        public Map<String, Object> getExtraData() {
            return Collections.emptyMap();
        }

        @Override
        public long getAdExpireTimestamp() {
            return expireTimestamp;
        }

        @Override
        public void show() {
            showInContainer(request.container);
        }

        @Override
        public void showInContainer(ViewGroup container) {
            if (container != null && view == null) {
                TextView adView = new TextView(container.getContext());
                adView.setText(request.placementId);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked();
                    }
                });
                view = adView;
                container.addView(adView);
            }
            switch (request.type) {
                case SPLASH:
                    request.splashListener.onADPresent();
                    request.splashListener.onAdExposed();
                    request.splashListener.onAdTick(5000);
                    break;
                case BANNER:
                    request.bannerListener.onAdExposed();
                    break;
                case REWARD_VIDEO:
                    request.rewardListener.onAdShow();
                    request.rewardListener.onAdExposed();
                    request.rewardListener.onReward();
                    request.rewardListener.onVideoComplete();
                    request.rewardListener.onAdDismissed();
                    break;
                case INTERSTITIAL:
                    request.interstitialListener.onAdShow();
                    request.interstitialListener.onAdExposed();
                    break;
                case FULL_SCREEN_VIDEO:
                    request.fullScreenListener.onAdShow();
                    request.fullScreenListener.onAdExposed();
                    break;
                default:
                    break;
            }
        }

        private void clicked() {
            if (request.splashListener != null) request.splashListener.onAdClicked();
            if (request.bannerListener != null) request.bannerListener.onAdClicked();
            if (request.interstitialListener != null) request.interstitialListener.onAdClicked();
            if (request.fullScreenListener != null) request.fullScreenListener.onAdClicked();
        }

        @Override
        public void destroy() {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
        }
    }

    private static class StandInUnifiedAd implements CoreUnifiedAd {
        private final String title;

        StandInUnifiedAd(String title) {
            this.title = title;
        }

        @Override
        public View bindAdToView(Context context, View container, FrameLayout.LayoutParams avatarViewParams,
                                 List<View> clickableViews, View sonserLogoView, View clickableView, NativeAdListener listener) {
            List<View> views = new ArrayList<>();
            if (clickableViews != null) {
                views.addAll(clickableViews);
            }
            if (clickableView != null) {
                views.add(clickableView);
            }
            return bindAdToView(context, container, avatarViewParams, views, sonserLogoView, listener);
        }

        @Override
        public View bindAdToView(Context context, View container, FrameLayout.LayoutParams avatarViewParams,
                                 List<View> clickableViews, View sonserLogoView, final NativeAdListener listener) {
            if (clickableViews != null) {
                for (View view : clickableViews) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdClicked();
                        }
                    });
                }
            }
            if (container.isAttachedToWindow()) {
                listener.onAdExposed();
            } else {
                container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        listener.onAdExposed();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
            return container;
        }

        @Override
        public void bindMediaAdToView(UnifiedAdVideoView view, VideoAdListener listener) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void pauseVideo() {
        }

        @Override
        public void resumeVideo() {
        }

        @Override
        public void startVideo() {
        }

        @Override
        public void stopVideo() {
        }

        @Override
        public int getAdPatternType() {
            return 1;
        }

        @Override
        public double getAppPrice() {
            return 0;
        }

        @Override
        public int getAppScore() {
            return 0;
        }

        @Override
        public int getAppStatus() {
            return 0;
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public long getDownloadCount() {
            return 0;
        }

        @Override
        public Map<String, Object> getExtraData() {
            return Collections.emptyMap();
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public String getImageUrl() {
            return "";
        }

        @Override
        public List<String> getImageUrlList() {
            return new ArrayList<>();
        }

        @Override
        public int getPictureHeight() {
            return 0;
        }

        @Override
        public int getPictureWidth() {
            return 0;
        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getViceoDuration() {
            return 0;
        }

        @Override
        public int getVideoCurrentPosition() {
            return 0;
        }

        @Override
        public boolean isAppAd() {
            return false;
        }

        @Override
        public boolean isVideoAd() {
            return false;
        }

        @Override
        public void resume() {
        }

        @Override
        public void setVideoMute(boolean mute) {
        }
    }
}
