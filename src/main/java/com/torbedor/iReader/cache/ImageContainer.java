package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * A loaded image and the key it is cached under (the cache path the caller gave, or else the
 * address).
 */
public class ImageContainer {
    public final Bitmap mBitmap;
    public final String mCacheKey;

    public ImageContainer(Bitmap bitmap, String cacheKey) {
        mBitmap = bitmap;
        mCacheKey = cacheKey;
    }
}
