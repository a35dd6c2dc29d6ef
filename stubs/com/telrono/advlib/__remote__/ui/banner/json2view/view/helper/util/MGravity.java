// Stand-in for the telrono ad SDK's gravity parser: "center|left" and the like as Gravity flags.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util;

import android.view.Gravity;

public class MGravity {
    public static int getGravityInt(String value) {
        int gravity = Gravity.NO_GRAVITY;
        for (String part : value.split("\\|")) {
            switch (part.trim()) {
                case "left": gravity |= Gravity.LEFT; break;
                case "right": gravity |= Gravity.RIGHT; break;
                case "top": gravity |= Gravity.TOP; break;
                case "bottom": gravity |= Gravity.BOTTOM; break;
                case "start": gravity |= Gravity.START; break;
                case "end": gravity |= Gravity.END; break;
                case "center": gravity |= Gravity.CENTER; break;
                case "center_vertical": gravity |= Gravity.CENTER_VERTICAL; break;
                case "center_horizontal": gravity |= Gravity.CENTER_HORIZONTAL; break;
                default: break;
            }
        }
        return gravity;
    }
}
