package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text without the font's spacing above and below the glyphs, so it sits flush with the text
 * beside it.
 */
public class NoTopBottomSpaceTextView extends TextView {

    public NoTopBottomSpaceTextView(Context context) {
        this(context, null);
    }

    public NoTopBottomSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }
}
