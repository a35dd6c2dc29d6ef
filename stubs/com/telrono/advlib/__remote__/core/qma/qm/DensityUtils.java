// Stand-in for the telrono ad SDK's density helper.
package com.telrono.advlib.__remote__.core.qma.qm;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
