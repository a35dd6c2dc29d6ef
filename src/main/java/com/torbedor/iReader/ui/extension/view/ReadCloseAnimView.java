/*
 * setRate takes a percentage, clamps it to the range 0 to 100 and scales the view by it on both
 * axes, so 150 gives full size and 25 gives quarter size.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ReadCloseAnimView extends View {

    private float mRate;

    public ReadCloseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRate(float rate) {
        mRate = Math.max(0F, Math.min(100F, rate));
        setScaleX(mRate / 100F);
        setScaleY(mRate / 100F);
    }
}
