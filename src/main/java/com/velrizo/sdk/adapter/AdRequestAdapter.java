/*
 * Carries a built core request until AdLoaderAdapter.loadAd casts back to this type and reads it.
 */
package com.velrizo.sdk.adapter;

import com.velrizo.sdk.ad.AdRequest;

public class AdRequestAdapter implements AdRequest {
	public com.velrizo.sdk.core.engine.ads.base.model.CoreAdRequest coreRequest;

	public AdRequestAdapter(com.velrizo.sdk.core.engine.ads.base.model.CoreAdRequest request) {
		this.coreRequest = request;
	}
}
