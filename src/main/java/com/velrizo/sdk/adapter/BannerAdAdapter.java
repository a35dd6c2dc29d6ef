/*
 * Wraps a core banner ad as the public BannerAd and forwards every call to it.
 * AdRequestBuilderAdapter creates one per loaded banner. showInContainer takes its container as an
 * argument, while show takes none.
 */
package com.velrizo.sdk.adapter;

import android.view.ViewGroup;

import com.velrizo.sdk.ad.banner.BannerAd;
import com.velrizo.sdk.core.engine.ads.base.model.banner.CoreBannerAd;

import java.util.Map;

public class BannerAdAdapter implements BannerAd {
	public CoreBannerAd bannerAd;

	public BannerAdAdapter(CoreBannerAd ad) {
		bannerAd = ad;
	}

	@Override
	public void destroy() {
		bannerAd.destroy();

	}

	@Override
	public Object getAdObject() {
		return bannerAd.getAdObject();
	}

	@Override
	public Map<String, Object> getExtraData() {
		return bannerAd.getExtraData();
	}

	@Override
	public void show() {
		bannerAd.show();

	}

	@Override
	public void showInContainer(ViewGroup container) {
		bannerAd.showInContainer(container);
	}

}
