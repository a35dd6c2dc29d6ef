package drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * 主题的窗口背景：自上而下的三色渐变
 */
public class ThemeGradientDrawable extends GradientDrawable {

    public ThemeGradientDrawable(int startColor, int centerColor, int endColor) {
        super(Orientation.TOP_BOTTOM, new int[]{startColor, centerColor, endColor});
    }
}
