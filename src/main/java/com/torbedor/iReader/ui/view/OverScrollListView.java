/*
 * List view whose rows can scroll into its padding, with simple setters for the over-scroll mode
 * and the top padding.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OverScrollListView extends ListView {

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    public void setScrollMode(int mode) {
        // Mode 0 turns over-scroll off; any other value allows it only when the content can
        // scroll.
        setOverScrollMode(mode == 0 ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public void setPaddingTop(int paddingTop) {
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
    }
}
