// Stand-in for the telrono ad SDK's json2view image view helper: a style's scale type name
// ("centerCrop", "fit_xy", ...) as an ImageView scale type.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.widget.ImageView;

public class ImageViewHelper {
    public static ImageView.ScaleType formatScaleType(String name) {
        String wanted = name.replace("_", "");
        for (ImageView.ScaleType type : ImageView.ScaleType.values()) {
            if (type.name().replace("_", "").equalsIgnoreCase(wanted)) {
                return type;
            }
        }
        return ImageView.ScaleType.FIT_CENTER;
    }
}
