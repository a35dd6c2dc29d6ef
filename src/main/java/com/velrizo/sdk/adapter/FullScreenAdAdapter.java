/*
 * Wraps a core full-screen ad as the public FullScreenAd and forwards every call straight to it.
 * AdRequestBuilderAdapter creates one for each ad in a full-screen load callback.
 */
package com.velrizo.sdk.adapter;

import com.velrizo.sdk.ad.fullscreen.FullScreenAd;
import com.velrizo.sdk.core.engine.ads.base.model.fullscreen.CoreFullScreenAd;

import java.util.Map;

public class FullScreenAdAdapter implements FullScreenAd {
	public CoreFullScreenAd fullScreenAd;

	public FullScreenAdAdapter(CoreFullScreenAd ad) {
		this.fullScreenAd = ad;
	}

	@Override
	public void destroy() {
		fullScreenAd.destroy();
	}

	@Override
	public Object getAdObject() {
		return fullScreenAd.getAdObject();
	}

	@Override
	public Map<String, Object> getExtraData() {
		return fullScreenAd.getExtraData();
	}

	@Override
	public void show() {
		fullScreenAd.show();
	}

}
