/*
 * A top-to-bottom GradientDrawable through three colors, with the center color at the midpoint.
 */
package drawable;

import android.graphics.drawable.GradientDrawable;

public class ThemeGradientDrawable extends GradientDrawable {

    public ThemeGradientDrawable(int startColor, int centerColor, int endColor) {
        super(Orientation.TOP_BOTTOM, new int[]{startColor, centerColor, endColor});
    }
}
