// Stand-in for the ACCS channel's client configuration (com.taobao.accs.AccsClientConfig), which
// the push SDK's long connection reads.
package com.taobao.accs;

public class AccsClientConfig {

    public static final String DEFAULT_CONFIGTAG = "default";

    private AccsClientConfig(Builder builder) {
    }

    public static class Builder {
        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public AccsClientConfig build() {
            return new AccsClientConfig(this);
        }
    }
}
