// Stand-in for the velrizo ad SDK core's splash ad.
package com.velrizo.sdk.core.engine.ads.base.model.splash;

import android.view.ViewGroup;

import java.util.Map;

public interface CoreSplashAd {
    void show();

    void showInContainer(ViewGroup container);

    Map<String, Object> getExtraData();

    long getAdExpireTimestamp();
}
