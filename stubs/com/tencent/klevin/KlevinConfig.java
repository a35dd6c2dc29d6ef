// Stand-in for the Klevin ad SDK's init configuration.
package com.tencent.klevin;

public class KlevinConfig {

    /**
     * Each setter in this stub ignores its value, and build returns the builder's one empty
     * config, unlike Klevin's builder, which keeps the app id and other settings for init.
     */
    public static class Builder {
        private final KlevinConfig config = new KlevinConfig();

        public Builder appId(String appId) {
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            return this;
        }

        public Builder directDownloadNetworkType(int type) {
            return this;
        }

        public KlevinConfig build() {
            return config;
        }
    }
}
