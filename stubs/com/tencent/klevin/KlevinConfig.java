// Stand-in for the Klevin ad SDK's init configuration; keeps what it is given.
package com.tencent.klevin;

public class KlevinConfig {

    public String appId;
    public boolean debugMode;
    public int directDownloadNetworkType;

    public static class Builder {
        private final KlevinConfig config = new KlevinConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        public Builder directDownloadNetworkType(int type) {
            config.directDownloadNetworkType = type;
            return this;
        }

        public KlevinConfig build() {
            return config;
        }
    }
}
