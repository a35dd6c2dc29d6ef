/*
 * Callback for ZyImageLoader; both methods carry the requested url, so callers can match responses
 * to requests.
 */
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ZyImageLoaderListener {
    void onResponse(Bitmap bitmap, String url, boolean isImmediate);

    void onError(Exception error, String url, Drawable defaultDrawable);
}
