/*
 * Keeps one shared registry mapping an interface class to an object and returns entries cast to
 * the requested type.
 */
package com.torbedor.iReader.app.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiMgr {
    public static final ApiMgr INSTANCE = new ApiMgr();

    private final Map<Class<?>, Object> mApis = new ConcurrentHashMap<>();

    /**
     * Returns null when nothing is registered for the class, and Class.cast throws
     * ClassCastException if the stored object is not of that type.
     */
    public <T> T get(Class<T> api) {
        return api.cast(mApis.get(api));
    }
}
