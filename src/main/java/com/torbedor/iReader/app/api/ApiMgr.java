package com.torbedor.iReader.app.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块间的接口：按接口取模块登记的实现；没有模块登记时取到 null
 */
public class ApiMgr {
    public static final ApiMgr INSTANCE = new ApiMgr();

    private final Map<Class<?>, Object> mApis = new ConcurrentHashMap<>();

    public <T> T get(Class<T> api) {
        return api.cast(mApis.get(api));
    }
}
