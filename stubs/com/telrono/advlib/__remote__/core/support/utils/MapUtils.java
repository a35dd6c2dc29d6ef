// Stand-in for the telrono ad SDK's map helper.
package com.telrono.advlib.__remote__.core.support.utils;

import java.util.Map;

public class MapUtils {
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
