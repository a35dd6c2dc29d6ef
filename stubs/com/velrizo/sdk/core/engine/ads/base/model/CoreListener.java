// Stand-in for the velrizo ad SDK core's base listener.
package com.velrizo.sdk.core.engine.ads.base.model;

public interface CoreListener {
    void onAdError(CoreAdError error);
}
