/*
 * An exception that carries the failing cache key. With no cause, its message falls back to "image
 * not loaded: " plus the key.
 */
package com.torbedor.iReader.cache.base;

public class ErrorVolley extends Exception {
    public final String mCacheKey;

    public ErrorVolley(String cacheKey, Throwable cause) {
        super(cause == null ? "image not loaded: " + cacheKey : cause.toString(), cause);
        mCacheKey = cacheKey;
    }
}
