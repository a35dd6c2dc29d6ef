// Stand-in for the velrizo ad SDK core's banner ad.
package com.velrizo.sdk.core.engine.ads.base.model.banner;

import android.view.ViewGroup;

import java.util.Map;

public interface CoreBannerAd {
    Object getAdObject();

    Map<String, Object> getExtraData();

    void show();

    void showInContainer(ViewGroup container);

    void destroy();
}
