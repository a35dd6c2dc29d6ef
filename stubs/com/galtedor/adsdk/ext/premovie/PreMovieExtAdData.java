// Stand-in for the galtedor ad SDK's ad data that an ext adapter fills for the SDK's core (pre-movie
// ads).
package com.galtedor.adsdk.ext.premovie;

import android.content.Context;

import com.galtedor.adsdk.ext.nativ.NativeExtAdData;
import com.kwad.sdk.api.KsNativeAd;

public class PreMovieExtAdData extends NativeExtAdData {

    public PreMovieExtAdData(Context context) {
        super(context);
    }

    public void setKsData(KsNativeAd ksData) {
    }

    public void setDuration(int duration) {
    }
}
