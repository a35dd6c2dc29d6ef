// Stand-in for the telrono ad SDK's map builder.
package com.telrono.advlib.__remote__.core.support.util;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public static class Builder<K, V> {
        private final Map<K, V> map = new HashMap<>();

        public Builder<K, V> put(K key, V value) {
            map.put(key, value);
            return this;
        }

        public Map<K, V> build() {
            return map;
        }
    }
}
