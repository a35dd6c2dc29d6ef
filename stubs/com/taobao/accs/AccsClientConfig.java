// Stand-in for the ACCS channel's client configuration (com.taobao.accs.AccsClientConfig), which
// the push SDK's long connection reads: it keeps the key, secret and tag it is given.
package com.taobao.accs;

public class AccsClientConfig {

    public static final String DEFAULT_CONFIGTAG = "default";

    private final String tag;

    private AccsClientConfig(Builder builder) {
        tag = builder.tag;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String tag = DEFAULT_CONFIGTAG;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() {
            return new AccsClientConfig(this);
        }
    }
}
