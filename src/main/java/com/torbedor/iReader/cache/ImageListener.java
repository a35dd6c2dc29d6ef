/*
 * Callback for VolleyLoader.get; isImmediate is true when the bitmap came straight from the memory
 * cache.
 */
package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

public interface ImageListener {
    void onErrorResponse(ErrorVolley error);

    void onResponse(ImageContainer response, boolean isImmediate);
}
