// Stand-in for the velrizo ad SDK's configuration store: string values by key.
package com.velrizo.sdk.internal.core.ad.framework.store;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
    public final Map<Object, String> values = new HashMap<>();

    public String getValue(Object key) {
        return values.get(key);
    }

    public String getValue(Object key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
