/*
 * A text view that marks itself selected when its Integer tag equals the mode passed to
 * setSortMode. While selected, it draws a dot in the text color, centered in the left padding.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BSCircleTagTextView extends TextView {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BSCircleTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSortMode(int sortMode) {
        Object tag = getTag();
        // A missing or non-Integer tag deselects. The cast unboxes, so values are compared, not
        // objects.
        setSelected(tag instanceof Integer && (Integer) tag == sortMode);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // The radius is one fifth of the text size, so 40 px text gives an 8 px dot.
            float radius = getTextSize() / 5;
            mCirclePaint.setColor(getCurrentTextColor());
            canvas.drawCircle(getPaddingLeft() / 2f, getHeight() / 2f, radius, mCirclePaint);
        }
    }
}
