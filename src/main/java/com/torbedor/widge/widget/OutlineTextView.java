/*
 * TextView that draws its text twice to produce an outline: first stroked in mStrokeColor at
 * mStrokeWidth, then filled in the original text color on top.
 */
package com.torbedor.widge.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {
    public int mStrokeColor = 0xFFFFFFFF;
    public float mStrokeWidth = 4f;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        setTextColor(mStrokeColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Restoring the saved color before the fill pass means getCurrentTextColor reports the
        // caller's color again after each draw.
        setTextColor(textColor);
        super.onDraw(canvas);
    }
}
