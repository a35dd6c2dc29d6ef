// Stand-in for the telrono ad SDK's URL macro helper: "__KEY__" in a URL becomes the value under
// "key" (for example __UP_X__ takes up_x); feature ids are a comma-separated list.
package com.telrono.advlib.__remote__.core.support.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MacroUtils {
    public static boolean matchesFeature(String featureIds, String feature) {
        if (featureIds == null || feature == null) {
            return false;
        }
        for (String id : featureIds.split(",")) {
            if (id.trim().equals(feature)) {
                return true;
            }
        }
        return false;
    }

    public static String replace(Map<String, Integer> values, String url) {
        if (url == null || values == null) {
            return url;
        }
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            url = url.replace("__" + entry.getKey().toUpperCase(Locale.US) + "__", String.valueOf(entry.getValue()));
        }
        return url;
    }

    public static List<String> replace(Map<String, Integer> values, List<String> urls) {
        List<String> replaced = new ArrayList<>();
        for (String url : urls) {
            replaced.add(replace(values, url));
        }
        return replaced;
    }
}
