// Stand-in for the telrono ad SDK's display helper.
package com.telrono.advlib.__remote__.core.view.util;

import android.content.Context;

public class DisplayUtils {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
