/*
 * Wraps a core reward ad as the public RewardAd and forwards every call to it.
 * AdRequestBuilderAdapter creates one for each ad in a reward load callback.
 */
package com.velrizo.sdk.adapter;

import com.velrizo.sdk.ad.reward.RewardAd;
import com.velrizo.sdk.core.engine.ads.base.model.reward.CoreRewardAd;

import java.util.Map;

public class RewardAdAdapter implements RewardAd {
	public CoreRewardAd rewardAd;

	public RewardAdAdapter(CoreRewardAd ad) {
		rewardAd = ad;
	}

	@Override
	public Object getAdObject() {
		return rewardAd.getAdObject();
	}

	@Override
	public Map<String, Object> getExtraData() {
		return rewardAd.getExtraData();
	}

	@Override
	public void show() {
		rewardAd.show();
	}

}
