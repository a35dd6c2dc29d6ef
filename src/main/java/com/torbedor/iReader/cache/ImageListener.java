package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Hears, on the main thread, how a VolleyLoader load went; isImmediate is true when the bitmap
 * came from the memory cache during the call.
 */
public interface ImageListener {
    void onErrorResponse(ErrorVolley error);

    void onResponse(ImageContainer response, boolean isImmediate);
}
