/*
 * Implements the public request builder by forwarding each setting to a core request builder and
 * wrapping public listeners in core listeners. Each core listener turns core errors into
 * AdErrorAdapter and core ad lists into lists of public adapters before calling the public
 * listener. For banner, full-screen, interstitial, reward and splash loads, it then shows the
 * first core ad unless loadOnly is set. loadOnly is read when a load callback fires, not when the
 * listener is registered.
 */
package com.velrizo.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.AdRequest;
import com.velrizo.sdk.ad.AdType;
import com.velrizo.sdk.ad.banner.BannerAd;
import com.velrizo.sdk.ad.banner.BannerAdListener;
import com.velrizo.sdk.ad.feedlist.ExpressAdListener;
import com.velrizo.sdk.ad.feedlist.UnifiedAd;
import com.velrizo.sdk.ad.feedlist.UnifiedAdListener;
import com.velrizo.sdk.ad.fullscreen.FullScreenAd;
import com.velrizo.sdk.ad.fullscreen.FullScreenVideoListener;
import com.velrizo.sdk.ad.interstitial.InterstitialAd;
import com.velrizo.sdk.ad.interstitial.InterstitialAdListener;
import com.velrizo.sdk.ad.reward.RewardAd;
import com.velrizo.sdk.ad.reward.RewardAdListener;
import com.velrizo.sdk.ad.splash.SplashAd;
import com.velrizo.sdk.ad.splash.SplashAdListener;
import com.velrizo.sdk.ad.video.UnifiedVideoOptions;
import com.velrizo.sdk.core.engine.ads.base.model.CoreAdError;
import com.velrizo.sdk.core.engine.ads.base.model.CoreAdType;
import com.velrizo.sdk.core.engine.ads.base.model.banner.CoreBannerAd;
import com.velrizo.sdk.core.engine.ads.base.model.banner.CoreBannerListener;
import com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedAd;
import com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedListener;
import com.velrizo.sdk.core.engine.ads.base.model.fullscreen.CoreFullScreenAd;
import com.velrizo.sdk.core.engine.ads.base.model.fullscreen.CoreFullScreenListener;
import com.velrizo.sdk.core.engine.ads.base.model.interstitial.CoreInterstitialAd;
import com.velrizo.sdk.core.engine.ads.base.model.interstitial.CoreInterstitialListener;
import com.velrizo.sdk.core.engine.ads.base.model.reward.CoreRewardAd;
import com.velrizo.sdk.core.engine.ads.base.model.reward.CoreRewardListener;
import com.velrizo.sdk.core.engine.ads.base.model.splash.CoreSplashAd;
import com.velrizo.sdk.core.engine.ads.base.model.splash.CoreSplashListener;
import com.velrizo.sdk.core.engine.ads.base.model.video.CoreVideoOptions.VideoOptionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class AdRequestBuilderAdapter implements AdRequest.Builder {
	public com.velrizo.sdk.core.engine.ads.base.model.CoreAdRequest.CoreAdRequestBuilder requestBuilder;

	/**
	 * Written by both setAdLoadOnly and setSpalshLoadAdOnly, so whichever is called last decides.
	 * The anonymous listeners read it when ads arrive.
	 */
	public boolean loadOnly = false;

	/**
	 * Static accessor used from inside the anonymous listeners through
	 * AdRequestBuilderAdapter.this.
	 */
	public static boolean isLoadOnly(AdRequestBuilderAdapter builderAdapter) {
		return builderAdapter.loadOnly;
	}

	public AdRequestBuilderAdapter(com.velrizo.sdk.core.engine.ads.base.model.CoreAdRequest.CoreAdRequestBuilder
																 requestBuilder) {
		this.requestBuilder = requestBuilder;
	}

	@Override
	public AdRequest build() {
		// Wraps the result of the core builder's build in AdRequestAdapter, the only request type
		// AdLoaderAdapter.loadAd accepts.
		return new AdRequestAdapter(requestBuilder.build());
	}

	@Override
	public AdRequest.Builder setAdCount(int adCount) {
		requestBuilder.setAdCount(adCount);
		return this;
	}

	@Override
	public AdRequest.Builder setAdLoadOnly(boolean adLoadOnly) {
		// The flag is kept here as well as in the core builder because the auto-show decision in
		// each onAdLoaded is made in this class.
		loadOnly = adLoadOnly;
		requestBuilder.setLoadOnly(adLoadOnly);
		return this;
	}

	/**
	 * 设置显示横幅广告的布局
	 */
	public AdRequest.Builder setBannerContainer(final ViewGroup adNativeContainer) {
		// Uses the same core setContainer call as setSplashAdContainer.
		requestBuilder.setContainer(adNativeContainer);
		return this;
	}

	/**
	 * 设置横幅广告的回调方法
	 */
	public AdRequest.Builder setBannerListener(final BannerAdListener listener) {
		// Overlay and left-application events are dropped. Only error, click, dismiss, exposure
		// and load reach the public listener.
		this.requestBuilder.setBannerListener(new CoreBannerListener() {
			@Override
			public void onAdError(CoreAdError coreAdError) {
				AdError adError = new AdErrorAdapter(coreAdError);
				listener.onAdError(adError);
			}

			@Override
			public void onADCloseOverlay() {
			}

			@Override
			public void onADLeftApplication() {
			}

			@Override
			public void onADOpenOverlay() {
			}

			@Override
			public void onAdClicked() {
				listener.onAdClicked();
			}

			@Override
			public void onAdDismissed() {
				listener.onAdDismissed();
			}

			@Override
			public void onAdExposed() {
				listener.onAdExposed();
			}

			@Override
			public void onAdLoaded(List<CoreBannerAd> list) {
				// Each core ad is wrapped in order, so index i of ads matches index i of list.
				List<BannerAd> ads = new ArrayList<BannerAd>();
				for (CoreBannerAd coreAd : list) {
					BannerAd ad = new BannerAdAdapter(coreAd);
					ads.add(ad);
				}
				listener.onAdLoaded(ads);
				// Example: with loadOnly false and three banners loaded, the listener first
				// receives three BannerAdAdapter objects. Only then is list.get(0) shown, on the
				// core ad rather than its adapter. With an empty list nothing is shown.
				if (!isLoadOnly(AdRequestBuilderAdapter.this) && list.size() > 0) {
					list.get(0).show();
				}
			}
		});
		return this;
	}

	/**
	 * 传入的监听器不会被使用
	 */
	public AdRequest.Builder setExpressAdListener(ExpressAdListener listener) {
		return this;
	}

	/**
	 * 设置全屏视频广告的回调方法
	 */
	public AdRequest.Builder setFullScreenListener(final FullScreenVideoListener listener) {
		// onVideoCached and onADLeftApplication are swallowed. onAdShow is forwarded in addition
		// to the events the banner listener passes on.
		this.requestBuilder.setFullScreenListener(new CoreFullScreenListener() {
			@Override
			public void onVideoCached() {
			}

			@Override
			public void onAdError(CoreAdError coreAdError) {
				AdError adError = new AdErrorAdapter(coreAdError);
				listener.onAdError(adError);
			}

			@Override
			public void onADLeftApplication() {
			}

			@Override
			public void onAdClicked() {
				listener.onAdClicked();
			}

			@Override
			public void onAdDismissed() {
				listener.onAdDismissed();
			}

			@Override
			public void onAdExposed() {
				listener.onAdExposed();
			}

			@Override
			public void onAdLoaded(List<CoreFullScreenAd> list) {
				List<FullScreenAd> ads = new ArrayList<FullScreenAd>();
				for (CoreFullScreenAd coreAd : list) {
					FullScreenAd ad = new FullScreenAdAdapter(coreAd);
					ads.add(ad);
				}
				listener.onAdLoaded(ads);
				// Auto-show runs only after the public listener has returned. A listener that
				// needs to show a different ad must set loadOnly beforehand.
				if (!isLoadOnly(AdRequestBuilderAdapter.this) && list.size() > 0) {
					list.get(0).show();
				}
			}

			@Override
			public void onAdShow() {
				listener.onAdShow();
			}
		});
		return this;
	}

	/**
	 * 设置插屏广告的回调方法
	 */
	public AdRequest.Builder setInterstitialListener(final InterstitialAdListener listener) {
		// Forwards the same events as the full-screen listener. Cached-video and left-application
		// events are ignored.
		this.requestBuilder.setInterstitialListener(new CoreInterstitialListener() {
			@Override
			public void onVideoCached() {
			}

			@Override
			public void onAdError(CoreAdError coreAdError) {
				AdError adError = new AdErrorAdapter(coreAdError);
				listener.onAdError(adError);
			}

			@Override
			public void onADLeftApplication() {
			}

			@Override
			public void onAdClicked() {
				listener.onAdClicked();
			}

			@Override
			public void onAdDismissed() {
				listener.onAdDismissed();
			}

			@Override
			public void onAdExposed() {
				listener.onAdExposed();
			}

			@Override
			public void onAdLoaded(List<CoreInterstitialAd> list) {
				List<InterstitialAd> ads = new ArrayList<InterstitialAd>();
				for (CoreInterstitialAd coreAd : list) {
					InterstitialAd ad = new InterstitialAdAdapter(coreAd);
					ads.add(ad);
				}
				listener.onAdLoaded(ads);
				if (!isLoadOnly(AdRequestBuilderAdapter.this) && list.size() > 0) {
					// With loadOnly true the caller must call show on one of the
					// InterstitialAdAdapter objects it received.
					list.get(0).show();
				}
			}

			@Override
			public void onAdShow() {
				listener.onAdShow();
			}
		});
		return this;
	}

	public AdRequest.Builder setPlacementId(String placementId) {
		requestBuilder.setPlacementId(placementId);
		return this;
	}

	/**
	 * 设置激励视频广告的回调方法
	 */
	public AdRequest.Builder setRewardListener(final RewardAdListener listener) {
		// Reward and video-complete events are forwarded besides error, click, dismiss, exposure,
		// show and load. onVideoCached is ignored.
		this.requestBuilder.setRewardListener(new CoreRewardListener() {
			@Override
			public void onVideoCached() {
			}

			@Override
			public void onAdError(CoreAdError coreAdError) {
				AdError adError = new AdErrorAdapter(coreAdError);
				listener.onAdError(adError);
			}

			@Override
			public void onAdClicked() {
				listener.onAdClicked();
			}

			@Override
			public void onAdDismissed() {
				listener.onAdDismissed();
			}

			@Override
			public void onAdExposed() {
				listener.onAdExposed();
			}

			@Override
			public void onAdLoaded(List<CoreRewardAd> list) {
				List<RewardAd> ads = new ArrayList<RewardAd>();
				for (CoreRewardAd coreAd : list) {
					RewardAd ad = new RewardAdAdapter(coreAd);
					ads.add(ad);
				}
				listener.onAdLoaded(ads);
				if (!isLoadOnly(AdRequestBuilderAdapter.this) && list.size() > 0) {
					// As with the other types, only the first of several loaded reward ads is
					// shown automatically.
					list.get(0).show();
				}
			}

			@Override
			public void onAdShow() {
				listener.onAdShow();
			}

			@Override
			public void onReward() {
				listener.onReward();
			}

			@Override
			public void onVideoComplete() {
				listener.onVideoComplete();
			}
		});
		return this;
	}


	/**
	 * Same effect as setAdLoadOnly: both write the shared loadOnly flag and the core load-only
	 * setting.
	 */
	public AdRequest.Builder setSpalshLoadAdOnly(boolean spalshLoadAdOnly) {
		loadOnly = spalshLoadAdOnly;
		requestBuilder.setLoadOnly(spalshLoadAdOnly);
		return this;
	}

	/**
	 * 开屏的父容器
	 */
	public AdRequest.Builder setSplashAdContainer(final ViewGroup container) {
		requestBuilder.setContainer(container);
		return this;
	}


	public AdRequest.Builder setSplashAdListener(final SplashAdListener adListener) {
		// onADPresent is not forwarded. onAdTick passes its long value through unchanged.
		this.requestBuilder.setSplashListener(new CoreSplashListener() {
			@Override
			public void onAdError(CoreAdError coreAdError) {
				AdError adError = new AdErrorAdapter(coreAdError);
				adListener.onAdError(adError);
			}

			@Override
			public void onADPresent() {
			}

			@Override
			public void onAdClicked() {
				adListener.onAdClicked();
			}

			@Override
			public void onAdDismissed() {
				adListener.onAdDismissed();
			}

			@Override
			public void onAdExposed() {
				adListener.onAdExposed();
			}

			@Override
			public void onAdLoaded(List<CoreSplashAd> list) {
				ArrayList<SplashAd> ads = new ArrayList<SplashAd>();
				for (CoreSplashAd coreAd : list) {
					SplashAd ad = new SplashAdAdapter(coreAd);
					ads.add(ad);
				}
				adListener.onAdLoaded(ads);
				// When loadOnly is true nothing is shown here, so the caller must show a
				// SplashAdAdapter itself, for example through showInContainer.
				if (!isLoadOnly(AdRequestBuilderAdapter.this) && list.size() > 0) {
					list.get(0).show();
				}
			}

			@Override
			public void onAdTick(long l) {
				adListener.onAdTick(l);
			}
		});
		return this;
	}

	/**
	 * 设置开屏广告跳过按钮.
	 */
	public AdRequest.Builder setSplashSkipView(View view) {
		requestBuilder.setSplashSkipView(view);
		return this;
	}


	/**
	 * 设置广告类型。不同的广告类型对应其不同的ListnerInterface。
	 */
	public AdRequest.Builder setType(AdType adType) {
		// Each public type maps to the core type of the same name, except the two feed types. Both
		// feed types send INFORMATION_FLOW and differ only by subtype: INFORMATION_FLOW sends "2"
		// and INFORMATION_FLOW_EXPRESS sends "1". A null adType throws NullPointerException at the
		// switch.
		switch (adType) {
			case BANNER:
				requestBuilder.setType(CoreAdType.BANNER);
				break;
			case SPLASH:
				requestBuilder.setType(CoreAdType.SPLASH);
				break;
			case UNKNOWN:
				requestBuilder.setType(CoreAdType.UNKNOWN);
				break;
			case INTERSTITIAL:
				requestBuilder.setType(CoreAdType.INTERSTITIAL);
				break;
			case REWARD_VIDEO:
				requestBuilder.setType(CoreAdType.REWARD_VIDEO);
				break;
			case INFORMATION_FLOW:
				requestBuilder.setType(CoreAdType.INFORMATION_FLOW);
				requestBuilder.setSubType("2");
				break;
			case INFORMATION_FLOW_EXPRESS:
				requestBuilder.setType(CoreAdType.INFORMATION_FLOW);
				requestBuilder.setSubType("1");
				break;
			case FULL_SCREEN_VIDEO:
				requestBuilder.setType(CoreAdType.FULL_SCREEN_VIDEO);
				break;
			default:
				break;
		}
		return this;
	}

	/**
	 * 设置信息流广告的回调方法
	 */
	public AdRequest.Builder setUnifiedAdListener(final UnifiedAdListener unifiedAdListener) {
		// Unlike the other listeners, this one never calls show, whatever loadOnly holds. Feed ads
		// are only wrapped in UnifiedAdWrapper and handed over.
		this.requestBuilder.setUnifiedListener(new CoreUnifiedListener() {
			@Override
			public void onAdError(CoreAdError coreAdError) {
				unifiedAdListener.onAdError(new AdErrorAdapter(coreAdError));

			}

			@Override
			public void onAdLoaded(List<CoreUnifiedAd> list) {
				List<UnifiedAd> ads = new ArrayList<UnifiedAd>();
				for (CoreUnifiedAd coreAd : list) {
					UnifiedAd ad = new UnifiedAdWrapper(coreAd);
					ads.add(ad);
				}
				unifiedAdListener.onAdLoaded(ads);
			}
		});
		return this;
	}

	public AdRequest.Builder setVideoOptions(UnifiedVideoOptions videoOptions) {
		// Copies all six settings from the public options into a new core VideoOptionsBuilder. A
		// null videoOptions throws NullPointerException on the first read.
		VideoOptionsBuilder builder = new VideoOptionsBuilder();
		builder.setAutoPlayMuted(videoOptions.isAutoPlayMuted());
		builder.setAutoPlayPolicy(videoOptions.getAutoPlayPolicy());
		builder.setDetailPageMuted(videoOptions.isDetailPageMuted());
		builder.setEnableUserControl(videoOptions.isEnableUserControl());
		builder.setNeedCoverImage(videoOptions.isNeedCoverImage());
		builder.setNeedProgressBar(videoOptions.isNeedProgressBar());
		requestBuilder.setVideoSpec(builder.build());
		return this;
	}

}
