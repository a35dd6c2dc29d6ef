// Stand-in for the telrono ad SDK's view style helper: a rounded background of the given colour
// with a border of the shadow colour.
package com.telrono.advlib.__remote__.ui.incite.style;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ViewStyleUtils {
    public static void applyShadowBackground(View view, int color, int radius, int shadowColor, int shadowRadius,
                                             int offsetX, int offsetY) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        background.setStroke(Math.max(1, shadowRadius / 4), shadowColor);
        view.setBackground(background);
    }
}
