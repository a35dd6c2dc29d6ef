/*
 * Wraps a core splash ad as the public SplashAd and forwards every call to it, returning the
 * expiry timestamp as the core ad gives it. AdRequestBuilderAdapter creates one for each loaded
 * splash ad.
 */
package com.velrizo.sdk.adapter;

import android.view.ViewGroup;

import com.velrizo.sdk.ad.splash.SplashAd;
import com.velrizo.sdk.core.engine.ads.base.model.splash.CoreSplashAd;

import java.util.Map;

public class SplashAdAdapter implements SplashAd {
	public CoreSplashAd splashAd;

	public SplashAdAdapter(CoreSplashAd ad) {
		splashAd = ad;
	}

	@Override
	public long getAdExpireTimestamp() {
		return splashAd.getAdExpireTimestamp();
	}

	@Override
	public Map<String, Object> getExtraData() {
		return splashAd.getExtraData();
	}

	@Override
	public void show() {
		splashAd.show();
	}

	@Override
	public void showInContainer(ViewGroup viewGroup) {
		splashAd.showInContainer(viewGroup);
	}
}
