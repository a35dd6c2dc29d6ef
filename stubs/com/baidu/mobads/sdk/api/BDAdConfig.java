// Stand-in for the Baidu mobads SDK's init configuration; init() marks the SDK started.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {

    private static BDAdConfig sInitialized;

    public String appsid;

    public static class Builder {
        private final BDAdConfig config = new BDAdConfig();

        public Builder setAppsid(String appsid) {
            config.appsid = appsid;
            return this;
        }

        public BDAdConfig build(Context context) {
            return config;
        }
    }

    public void init() {
        sInitialized = this;
    }

}
