/*
 * A RelativeLayout whose background is one GradientDrawable held in a field. Later color and
 * corner changes therefore apply to the background already shown.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

    private final GradientDrawable mBackground = new GradientDrawable();

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(mBackground);
    }

    public void setPaintColor(int color) {
        mBackground.setColor(color);
    }

    public void setRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // GradientDrawable takes an x and a y radius per corner, clockwise from top-left. Each
        // value is written twice to give circular corners.
        mBackground.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }
}
