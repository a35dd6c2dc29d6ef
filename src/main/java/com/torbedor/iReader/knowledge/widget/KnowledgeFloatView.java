/*
 * Frame holding a full-size icon and a square close view pinned to the top end corner, both
 * exposed as public final fields. The close view is 16 dp converted with the display density and
 * truncated, e.g. 16 × 2.75 = 44 px.
 */
package com.torbedor.iReader.knowledge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class KnowledgeFloatView extends FrameLayout {

    public final ImageView iconView;
    public final View closeView;

    public KnowledgeFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeView = new View(context);
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        addView(closeView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }
}
