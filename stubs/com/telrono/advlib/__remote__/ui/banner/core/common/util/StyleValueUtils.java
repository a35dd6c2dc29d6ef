// Stand-in for the telrono ad SDK's style value parser ("true", "12.5", "12dp", "12px", "12").
package com.telrono.advlib.__remote__.ui.banner.core.common.util;

import android.content.Context;
import android.util.TypedValue;

public class StyleValueUtils {
    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    public static float parseFloat(String value) {
        return Float.parseFloat(value.trim());
    }

    public static float toPixels(Context context, String value) {
        String v = value.trim();
        if (v.endsWith("px")) {
            return Float.parseFloat(v.substring(0, v.length() - 2));
        }
        if (v.endsWith("dp")) {
            v = v.substring(0, v.length() - 2);
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(v),
                context.getResources().getDisplayMetrics());
    }
}
