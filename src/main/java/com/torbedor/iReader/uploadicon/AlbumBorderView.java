/*
 * Draws a crop overlay: a white square outline centred in the view, with a translucent dark mask
 * over everything outside it. getBorderRect computes that square, and it is public so other code
 * can use the same area.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class AlbumBorderView extends View {
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlbumBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
    }

    public Rect getBorderRect() {
        // Before layout the view size is 0, so the display size is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // The side is four fifths of the shorter dimension. For example, 1080x1920 gives size 864,
        // left 108 and top 528.
        int size = Math.min(width, height) * 4 / 5;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect border = getBorderRect();
        // Four rectangles cover the areas above, left of, right of and below the square, so the
        // inside stays unmasked.
        canvas.drawRect(0, 0, getWidth(), border.top, mMaskPaint);
        canvas.drawRect(0, border.top, border.left, border.bottom, mMaskPaint);
        canvas.drawRect(border.right, border.top, getWidth(), border.bottom, mMaskPaint);
        canvas.drawRect(0, border.bottom, getWidth(), getHeight(), mMaskPaint);
        canvas.drawRect(border, mBorderPaint);
    }
}
