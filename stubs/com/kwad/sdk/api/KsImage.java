// Stand-in for the Kuaishou ad SDK's ad image.
package com.kwad.sdk.api;

public class KsImage {

    public String imageUrl;

    public boolean isValid() {
        return imageUrl != null;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
