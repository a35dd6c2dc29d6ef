// Stand-in for the JD ad SDK's ad slot description.
package com.jd.ad.sdk.model;

public class JadNativeSlot {
    public String placementId;
    public int width;
    public int height;
    public int skipTime;

    public static class Builder {
        private final JadNativeSlot slot = new JadNativeSlot();

        public Builder setPlacementId(String placementId) {
            slot.placementId = placementId;
            return this;
        }

        public Builder setImageSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setSkipTime(int skipTime) {
            slot.skipTime = skipTime;
            return this;
        }

        public JadNativeSlot build() {
            return slot;
        }
    }
}
