// Stand-in for the velrizo ad SDK endpoint's channel configuration: the platform, price and
// strategy values of one ad source.
package com.velrizo.sdk.endpoint;

import android.os.Bundle;

import com.velrizo.sdk.internal.core.ad.framework.store.ConfigStore;

public class AdConfig {
    public static class ConfigKey {
        public static final String APP_ID = "app_id";
        public static final String ADSPACE_ID = "adspace_id";
        public static final String POS_ID = "pos_id";
        public static final String ECPM = "ecpm";
        public static final String ADV_TYPE = "adv_type";
        public static final String DEFAULT_KEY = "default_key";
    }

    public final Bundle platformParams = new Bundle();
    public final Bundle priceParams = new Bundle();
    public final Bundle strategyParams = new Bundle();
    public final ConfigStore store = new ConfigStore();
    public final ConfigStore extras = new ConfigStore();
    public int loadedCount;
    public int adType;
    public String slot = "";
    public String source = "";
    public boolean deferred;

    public int getAdType() {
        return adType;
    }

    public String getSlot() {
        return slot;
    }

    public String getSource() {
        return source;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
