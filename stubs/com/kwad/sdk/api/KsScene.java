// Stand-in for the Kuaishou ad SDK's ad slot description.
package com.kwad.sdk.api;

public class KsScene {

    public int adNum = 1;

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public static class Builder {
        private final KsScene scene = new KsScene();

        public Builder(long posId) {
        }

        public KsScene build() {
            return scene;
        }
    }
}
