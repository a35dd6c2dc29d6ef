/*
 * Frame layout that turns half transparent while setScrolling(true) is in effect and fully opaque
 * otherwise.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

public class FloatViewGroup extends FrameLayout {

    public FloatViewGroup(Context context) {
        super(context);
    }

    public void setScrolling(boolean scrolling) {
        setAlpha(scrolling ? 0.5f : 1f);
    }
}
