// Stand-in for the velrizo ad SDK's ad spec (whether the ad plays with sound).
package com.velrizo.sdk.internal.core.ad.framework.api.spec;

public interface AdSpec {
    boolean isEnabled();
}
