// Stand-in for the velrizo ad SDK core's feed listener.
package com.velrizo.sdk.core.engine.ads.base.model.feedlist;

import com.velrizo.sdk.core.engine.ads.base.model.CoreListener;

import java.util.List;

public interface CoreUnifiedListener extends CoreListener {
    void onAdLoaded(List<CoreUnifiedAd> ads);
}
