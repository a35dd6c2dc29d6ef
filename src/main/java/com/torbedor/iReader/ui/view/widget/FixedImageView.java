/*
 * An ImageView that forces FIT_CENTER scaling. It is set after super, so it overrides any
 * scaleType given in XML.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FixedImageView extends ImageView {

    public FixedImageView(Context context) {
        this(context, null);
    }

    public FixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
