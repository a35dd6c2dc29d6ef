/*
 * Text view that underlines each laid-out line with a dashed line in a faded version of its text
 * color.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DashTextView extends TextView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        // Dashes are 6 units long with gaps of 4.
        linePaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout is null before the first layout pass, so nothing is underlined until then.
        if (getLayout() == null) {
            return;
        }
        // Keeps the text's RGB and sets the alpha to 0x40: a text color of 0xFF333333 gives
        // 0x40333333.
        linePaint.setColor((getCurrentTextColor() & 0x00FFFFFF) | 0x40000000);
        int lines = getLineCount();
        for (int i = 0; i < lines; i++) {
            // The line is drawn one pixel above each line's bottom so that the stroke stays inside
            // the line.
            float y = getPaddingTop() + getLayout().getLineBottom(i) - 1;
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, linePaint);
        }
    }
}
