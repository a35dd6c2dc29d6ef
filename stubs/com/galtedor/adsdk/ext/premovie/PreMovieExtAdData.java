// Stand-in for the galtedor ad SDK's ad data that an ext adapter fills for the SDK's core; a
// pre-movie ad holds what a native one does, plus the Kuaishou ad and its duration.
package com.galtedor.adsdk.ext.premovie;

import android.content.Context;

import com.galtedor.adsdk.ext.nativ.NativeExtAdData;
import com.kwad.sdk.api.KsNativeAd;

public class PreMovieExtAdData extends NativeExtAdData {

    public KsNativeAd ksData;
    public int duration;

    public PreMovieExtAdData(Context context) {
        super(context);
    }

    public void setKsData(KsNativeAd ksData) {
        this.ksData = ksData;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
