// Stand-in for the velrizo ad SDK core's feed video options.
package com.velrizo.sdk.core.engine.ads.base.model.video;

public class CoreVideoOptions {

    public static class VideoOptionsBuilder {
        private final CoreVideoOptions options = new CoreVideoOptions();

        public VideoOptionsBuilder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOptionsBuilder setAutoPlayPolicy(int policy) {
            return this;
        }

        public VideoOptionsBuilder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOptionsBuilder setEnableUserControl(boolean enable) {
            return this;
        }

        public VideoOptionsBuilder setNeedCoverImage(boolean need) {
            return this;
        }

        public VideoOptionsBuilder setNeedProgressBar(boolean need) {
            return this;
        }

        public CoreVideoOptions build() {
            return options;
        }
    }
}
