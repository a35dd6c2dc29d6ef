// Stand-in for the Kuaishou ad SDK's video play options.
package com.kwad.sdk.api;

/**
 * The builder writes public fields; video sound starts on.
 */
public class KsVideoPlayConfig {

    public boolean videoSoundEnable = true;
    public boolean showLandscape;

    public static class Builder {
        private final KsVideoPlayConfig config = new KsVideoPlayConfig();

        public Builder videoSoundEnable(boolean enable) {
            config.videoSoundEnable = enable;
            return this;
        }

        public Builder showLandscape(boolean landscape) {
            config.showLandscape = landscape;
            return this;
        }

        public KsVideoPlayConfig build() {
            return config;
        }
    }
}
