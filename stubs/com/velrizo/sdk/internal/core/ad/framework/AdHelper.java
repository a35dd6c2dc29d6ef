// Stand-in for the velrizo ad SDK's ad helper.
package com.velrizo.sdk.internal.core.ad.framework;

public class AdHelper {
    public static Object[] createParams() {
        return new Object[0];
    }
}
