package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Hears, on the main thread, how a ZyImageLoader load of an address went.
 */
public interface ZyImageLoaderListener {
    void onResponse(Bitmap bitmap, String url, boolean isImmediate);

    void onError(Exception error, String url, Drawable defaultDrawable);
}
