/*
 * Adapts a core-engine unified feed ad to the public UnifiedAd interface. Getters, video controls
 * and destroy forward straight to delegate. The bind methods wrap the caller's listener so core
 * callbacks reach it, with errors converted by AdErrorAdapter. Exposure is gated on show(): the
 * shown and exposed flags, shared by the bind callbacks and show(), let an exposure that arrives
 * before show() be reported when show() runs.
 */
package com.velrizo.sdk.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.sdk.ad.feedlist.UnifiedAd;
import com.velrizo.sdk.ad.video.UnifiedAdVideoListener;
import com.velrizo.sdk.ad.video.UnifiedAdVideoView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class UnifiedAdWrapper implements UnifiedAd {

	/**
	 * Set by the first show() and never cleared; while it is false, exposure callbacks only record
	 * exposed.
	 */
	public boolean shown = false;
	/**
	 * Records that the core ad reported an exposure, so show() can deliver it late.
	 */
	public boolean exposed = false;

	/**
	 * Listener from the most recent bind call, held weakly and read only by show(); the bind
	 * callbacks keep their own strong reference to it.
	 */
	public WeakReference<AdEventListener> eventListener;

	/**
	 * Core ad that every forwarding method calls without a null check, so it must be non-null.
	 */
	public com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedAd delegate;

	public UnifiedAdWrapper(com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedAd delegate) {
		this.delegate = delegate;
	}

	/**
	 * Stores the listener for show(), then binds through the core ad, which takes clickableView
	 * after sonserLogoView; the returned view is whatever the core ad returns.
	 */
	@Override
	public View bindAdToView(@NonNull Context context, @NonNull View container,
							 View clickableView, FrameLayout.LayoutParams avatarViewParams, List<View> clickableViews,
							 View sonserLogoView, @NonNull final AdEventListener listener) {
		this.eventListener = new WeakReference<>(listener);
		return delegate.bindAdToView(context, container, avatarViewParams, clickableViews, sonserLogoView, clickableView, new com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedAd.NativeAdListener() {
			@Override
			public void onAdExposed() {
				exposed = true;
				// The exposure is only reported once show() has been called
				if (shown) {
					listener.onAdExposed();
				}
			}

			@Override
			public void onAdClicked() {
				// Clicks and errors pass straight through, whether or not show() has run.
				listener.onAdClicked();
			}

			@Override
			public void onAdError(com.velrizo.sdk.core.engine.ads.base.model.CoreAdError adError) {
				listener.onAdError(new AdErrorAdapter(adError));
			}
		});

	}

	/**
	 * Same as the overload above but without a single clickable view; it calls the core overload
	 * that lacks that argument and applies the same exposure gating.
	 */
	@Override
	public View bindAdToView(Context context, View container,
							 android.widget.FrameLayout.LayoutParams avatarViewParams,
							 List<View> clickableViews, View sonserLogoView,
							 final AdEventListener listener) {
		this.eventListener = new WeakReference<>(listener);
		return delegate.bindAdToView(context, container, avatarViewParams, clickableViews, sonserLogoView, new com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedAd.NativeAdListener() {

			@Override
			public void onAdExposed() {
				exposed = true;
				if (shown) {
					listener.onAdExposed();
				}
			}

			@Override
			public void onAdClicked() {
				listener.onAdClicked();
			}

			@Override
			public void onAdError(com.velrizo.sdk.core.engine.ads.base.model.CoreAdError adError) {
				listener.onAdError(new AdErrorAdapter(adError));
			}
		});
	}

	/**
	 * Relays each core video event one for one to the caller's listener and converts errors via
	 * AdErrorAdapter; this listener is not stored, so show() ignores it.
	 */
	@Override
	public void bindMediaAdToView(UnifiedAdVideoView view, final UnifiedAdVideoListener listener) {
		delegate.bindMediaAdToView(view, new com.velrizo.sdk.core.internal.ads.base.common.video.VideoAdListener() {
			@Override
			public void onVideoError(com.velrizo.sdk.core.engine.ads.base.model.CoreAdError adError) {
				listener.onVideoError(new AdErrorAdapter(adError));
			}

			@Override
			public void onVideoPause() {
				listener.onVideoPause();
			}

			@Override
			public void onVideoStop() {
				listener.onVideoStop();
			}

			@Override
			public void onVideoClicked() {
				listener.onVideoClicked();
			}

			@Override
			public void onVideoReady() {
				listener.onVideoReady();
			}

			@Override
			public void onVideoStart() {
				listener.onVideoStart();
			}

			@Override
			public void onVideoInit() {
				listener.onVideoInit();
			}

			@Override
			public void onVideoLoading() {
				listener.onVideoLoading();
			}

			@Override
			public void onVideoLoaded(int videoDuration) {
				listener.onVideoLoaded(videoDuration);
			}

			@Override
			public void onVideoCompleted() {
				listener.onVideoCompleted();
			}

			@Override
			public void onVideoResume() {
				listener.onVideoResume();
			}
		});
	}

	@Override
	public void destroy() {
		delegate.destroy();
	}

	@Override
	public void pauseVideo() {
		delegate.pauseVideo();
	}

	@Override
	public void resumeVideo() {
		delegate.resumeVideo();
	}

	@Override
	public void stopVideo() {
		delegate.stopVideo();
	}

	@Override
	public int getAdPatternType() {
		return delegate.getAdPatternType();
	}

	@Override
	public double getAppPrice() {
		return delegate.getAppPrice();
	}

	@Override
	public int getAppScore() {
		return delegate.getAppScore();
	}

	@Override
	public int getAppStatus() {
		return delegate.getAppStatus();
	}

	@Override
	public String getDesc() {
		return delegate.getDesc();
	}

	@Override
	public long getDownloadCount() {
		return delegate.getDownloadCount();
	}

	@Override
	public Map<String, Object> getExtraData() {
		return delegate.getExtraData();
	}

	@Override
	public String getIconUrl() {
		return delegate.getIconUrl();
	}

	@Override
	public String getImageUrl() {
		return delegate.getImageUrl();
	}

	@Override
	public List<String> getImageUrlList() {
		return delegate.getImageUrlList();
	}

	@Override
	public int getPictureHeight() {
		return delegate.getPictureHeight();
	}

	@Override
	public int getPictureWidth() {
		return delegate.getPictureWidth();
	}

	@Override
	public int getProgress() {
		return delegate.getProgress();
	}

	@Override
	public String getTitle() {
		return delegate.getTitle();
	}

	@Override
	public int getViceoDuration() {
		return delegate.getViceoDuration();
	}

	@Override
	public int getVideoCurrentPosition() {
		return delegate.getVideoCurrentPosition();
	}

	@Override
	public boolean isAppAd() {
		return delegate.isAppAd();
	}

	@Override
	public boolean isVideoAd() {
		return delegate.isVideoAd();
	}

	@Override
	public void resume() {
		delegate.resume();
	}

	@Override
	public void setVideoMute(boolean mute) {
		delegate.setVideoMute(mute);
	}

	@Override
	public void show() {
		// Repeat calls return here, so show() delivers the late exposure at most once. For
		// example, with exposed true, the first show() fires onAdExposed and a second show() does
		// nothing.
		if (shown) {
			return;
		}
		shown = true;
		// An Exception thrown by the listener is caught and dropped, so it does not reach show()'s
		// caller; if the weak listener was collected, the late exposure is skipped.
		try {
			// Report an exposure that happened before show() was called
			if (exposed && eventListener != null && eventListener.get() != null) {
				eventListener.get().onAdExposed();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void startVideo() {
		delegate.startVideo();
	}

}
