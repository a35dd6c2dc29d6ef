/*
 * TextView subclass with only the XML-inflation constructor, so it behaves like a plain TextView.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ViewCenterDrawableTV extends TextView {

    public ViewCenterDrawableTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
