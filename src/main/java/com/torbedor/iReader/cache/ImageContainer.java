/*
 * An immutable pair of a loaded bitmap and the cache key it was stored or found under.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

public class ImageContainer {
    public final Bitmap mBitmap;
    public final String mCacheKey;

    public ImageContainer(Bitmap bitmap, String cacheKey) {
        mBitmap = bitmap;
        mCacheKey = cacheKey;
    }
}
