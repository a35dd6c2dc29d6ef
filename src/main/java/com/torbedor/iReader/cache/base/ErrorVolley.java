package com.torbedor.iReader.cache.base;

/**
 * Why an image could not be loaded, with the cache key of that load.
 */
public class ErrorVolley extends Exception {
    public final String mCacheKey;

    public ErrorVolley(String cacheKey, Throwable cause) {
        super(cause == null ? "image not loaded: " + cacheKey : cause.toString(), cause);
        mCacheKey = cacheKey;
    }
}
