// Stand-in for the Kuaishou ad SDK's init configuration.
package com.kwad.sdk.api;

public class SdkConfig {

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        /**
         * Setters drop their arguments here, while the SDK's builder keeps them.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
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
