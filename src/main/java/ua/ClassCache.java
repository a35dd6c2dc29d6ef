/*
 * Static cache of classes keyed by name. The null checks matter because ConcurrentHashMap throws
 * on null keys and values; get returns null for a null or unknown name.
 */
package ua;

import java.util.concurrent.ConcurrentHashMap;

public class ClassCache {
    private static final ConcurrentHashMap<String, Class<?>> sClasses = new ConcurrentHashMap<>();

    public static Class<?> get(String name) {
        return name == null ? null : sClasses.get(name);
    }

    public static void put(String name, Class<?> cls) {
        if (name != null && cls != null) {
            sClasses.put(name, cls);
        }
    }
}
