/*
 * Adapts VolleyLoader to ZyImageLoaderListener. Each url is cached on disk at
 * PATH.getCachePath(url). Results are passed on with the original url, a null default drawable on
 * error, and VolleyLoader's isImmediate flag. On a memory-cache hit the listener runs before get
 * returns.
 */
package com.torbedor.iReader.cache.glide;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;

public class ZyImageLoader {

    private static final ZyImageLoader sInstance = new ZyImageLoader();

    public static ZyImageLoader getInstance() {
        return sInstance;
    }

    /**
     * Sizes of 0 turn off sampling, so the full image is decoded.
     */
    public void get(String url, ZyImageLoaderListener listener) {
        get(url, listener, 0, 0);
    }

    public void get(final String url, final ZyImageLoaderListener listener, int width, int height) {
        VolleyLoader.getInstance().get(url, PATH.getCachePath(url), new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
                if (listener != null) listener.onError(error, url, null);
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (listener != null) listener.onResponse(response.mBitmap, url, isImmediate);
            }
        }, width, height);
    }
}
