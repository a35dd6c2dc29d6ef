// Stand-in for the JD ad SDK's ad slot description.
package com.jd.ad.sdk.model;

public class JadNativeSlot {
    public static class Builder {
        private final JadNativeSlot slot = new JadNativeSlot();

        /**
         * These setters drop their values, which JD's slot builder keeps.
         */
        public Builder setPlacementId(String placementId) {
            return this;
        }

        public Builder setImageSize(int width, int height) {
            return this;
        }

        public Builder setSkipTime(int skipTime) {
            return this;
        }

        public JadNativeSlot build() {
            return slot;
        }
    }
}
