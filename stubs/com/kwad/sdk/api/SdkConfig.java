// Stand-in for the Kuaishou ad SDK's init configuration; keeps what it is given.
package com.kwad.sdk.api;

public class SdkConfig {

    public String appId;
    public String appName;

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder canReadMacAddress(boolean canRead) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return config;
        }
    }
}
