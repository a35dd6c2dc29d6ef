// Stand-in for the JD ad SDK's init configuration.
package com.jd.ad.sdk;

public class JadYunSdkConfig {
    public static class Builder {
        private final JadYunSdkConfig config = new JadYunSdkConfig();

        /**
         * Drops the id, which JD's builder keeps.
         */
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            return this;
        }

        public JadYunSdkConfig build() {
            return config;
        }
    }
}
