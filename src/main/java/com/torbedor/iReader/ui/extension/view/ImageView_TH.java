/*
 * A plain ImageView subclass that adds only the XML-inflation constructor.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageView_TH extends ImageView {

    public ImageView_TH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
