/*
 * A white-text label that measures itself once, when built: no wider than maxWidth, and as tall as
 * the text needs. The result is kept in mWidth and mHeight, so callers can size a popup before the
 * view is laid out.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class TaggingView extends TextView {

    public int mWidth;
    public int mHeight;

    public TaggingView(Context context, String content, int maxWidth) {
        super(context);
        setText(content);
        setTextColor(Color.WHITE);
        // The measurement happens before the view is attached, so it reflects only the text and
        // default padding. A later layout can give different sizes.
        measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }
}
