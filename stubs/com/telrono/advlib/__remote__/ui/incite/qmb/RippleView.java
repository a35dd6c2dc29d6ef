// Stand-in for the telrono ad SDK's ripple view: a round translucent spot.
package com.telrono.advlib.__remote__.ui.incite.qmb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RippleView extends View {
    public RippleView(Context context) {
        super(context);
        GradientDrawable spot = new GradientDrawable();
        spot.setShape(GradientDrawable.OVAL);
        spot.setColor(Color.argb(128, 255, 255, 255));
        setBackground(spot);
    }
}
