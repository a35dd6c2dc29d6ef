// Stand-in for the velrizo ad SDK core's fullscreen ad.
package com.velrizo.sdk.core.engine.ads.base.model.fullscreen;

import java.util.Map;

public interface CoreFullScreenAd {
    Object getAdObject();

    Map<String, Object> getExtraData();

    void show();

    void destroy();
}
