// Stand-in for the Baidu mobads SDK's init configuration.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {

    public static class Builder {
        private final BDAdConfig config = new BDAdConfig();

        /**
         * Drops the app id; the SDK's builder keeps it.
         */
        public Builder setAppsid(String appsid) {
            return this;
        }

        public BDAdConfig build(Context context) {
            return config;
        }
    }

    public void init() {
    }

}
