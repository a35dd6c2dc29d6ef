/*
 * Text view that drops the font's extra top and bottom padding so that its text sits flush against
 * its bounds.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoTopBottomSpaceTextView extends TextView {

    public NoTopBottomSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }
}
