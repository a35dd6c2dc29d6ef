package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FloatViewGroup extends FrameLayout {
    public boolean mScrolling;

    public FloatViewGroup(Context context) {
        super(context);
    }

    public FloatViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrolling(boolean scrolling) {
        mScrolling = scrolling;
        setAlpha(scrolling ? 0.5f : 1f);
    }
}
