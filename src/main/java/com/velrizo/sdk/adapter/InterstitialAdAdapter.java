/*
 * Wraps a core interstitial ad as the public InterstitialAd and forwards every call to it
 * unchanged. AdRequestBuilderAdapter creates one for each ad delivered in an interstitial load
 * callback.
 */
package com.velrizo.sdk.adapter;

import com.velrizo.sdk.ad.interstitial.InterstitialAd;
import com.velrizo.sdk.core.engine.ads.base.model.interstitial.CoreInterstitialAd;

import java.util.Map;

public class InterstitialAdAdapter implements InterstitialAd {
	public CoreInterstitialAd interstitialAd;

	public InterstitialAdAdapter(CoreInterstitialAd ad) {
		interstitialAd = ad;
	}

	@Override
	public void destroy() {
		interstitialAd.destroy();
	}

	@Override
	public Object getAdObject() {
		return interstitialAd.getAdObject();
	}

	@Override
	public Map<String, Object> getExtraData() {
		return interstitialAd.getExtraData();
	}

	@Override
	public void show() {
		interstitialAd.show();
	}

}
