/*
 * Puts public request types in front of a core ad loader. makeBuilder wraps the core request
 * builder in AdRequestBuilderAdapter, and that builder's build produces an AdRequestAdapter.
 * loadAd unwraps that adapter and hands its core request to the loader. Calls are expected in the
 * order makeBuilder, configure, build, loadAd, then release.
 */
package com.velrizo.sdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.velrizo.sdk.ad.AdRequest;

public final class AdLoaderAdapter {
    public com.velrizo.sdk.endpoint.CoreAdLoader loader;

    public AdLoaderAdapter(com.velrizo.sdk.endpoint.CoreAdLoader loader) {
        this.loader = loader;
    }

    public AdLoaderAdapter(Context context) {
        loader = new com.velrizo.sdk.endpoint.CoreAdLoader(context);
    }

    public AdRequest.Builder makeBuilder(Activity activity) {
        com.velrizo.sdk.core.engine.ads.base.model.CoreAdRequest.CoreAdRequestBuilder coreAdRequestBuilder = loader.makeBuilder(activity);
        return new AdRequestBuilderAdapter(coreAdRequestBuilder);
    }

    public AdRequest.Builder makeBuilder(Context context) {
        com.velrizo.sdk.core.engine.ads.base.model.CoreAdRequest.CoreAdRequestBuilder coreAdRequestBuilder = loader.makeBuilder(context);
        return new AdRequestBuilderAdapter(coreAdRequestBuilder);
    }

    /**
     * Returns a new adapter around the core loader's copy, or null when the core loader gives no
     * copy.
     */
    public Object copy() {
        Object coreloader = loader.copy();
        if (coreloader != null) {
            return new AdLoaderAdapter((com.velrizo.sdk.endpoint.CoreAdLoader) coreloader);
        }
        return null;
    }

    public void loadAd(AdRequest request) {
        // This cast throws ClassCastException for any AdRequest not produced by
        // AdRequestBuilderAdapter.build.
        AdRequestAdapter adRequestAdapter = (AdRequestAdapter) request;
        loader.loadAd(adRequestAdapter.coreRequest);
    }

    public void release() {
        loader.release();
    }
}
