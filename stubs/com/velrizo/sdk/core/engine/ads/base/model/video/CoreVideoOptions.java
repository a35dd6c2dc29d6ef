// Stand-in for the velrizo ad SDK core's feed video options.
package com.velrizo.sdk.core.engine.ads.base.model.video;

public class CoreVideoOptions {
    public boolean autoPlayMuted;
    public int autoPlayPolicy;
    public boolean detailPageMuted;
    public boolean enableUserControl;
    public boolean needCoverImage;
    public boolean needProgressBar;

    public static class VideoOptionsBuilder {
        private final CoreVideoOptions options = new CoreVideoOptions();

        public VideoOptionsBuilder setAutoPlayMuted(boolean muted) {
            options.autoPlayMuted = muted;
            return this;
        }

        public VideoOptionsBuilder setAutoPlayPolicy(int policy) {
            options.autoPlayPolicy = policy;
            return this;
        }

        public VideoOptionsBuilder setDetailPageMuted(boolean muted) {
            options.detailPageMuted = muted;
            return this;
        }

        public VideoOptionsBuilder setEnableUserControl(boolean enable) {
            options.enableUserControl = enable;
            return this;
        }

        public VideoOptionsBuilder setNeedCoverImage(boolean need) {
            options.needCoverImage = need;
            return this;
        }

        public VideoOptionsBuilder setNeedProgressBar(boolean need) {
            options.needProgressBar = need;
            return this;
        }

        public CoreVideoOptions build() {
            return options;
        }
    }
}
