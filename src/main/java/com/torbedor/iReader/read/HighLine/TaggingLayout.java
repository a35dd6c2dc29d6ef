/*
 * A frame layout that paints a dark grey box with a small triangular pointer on its top or bottom
 * edge, forming a callout around its children. setTriangle sets the pointer's horizontal position
 * and side and asks for a redraw. onDraw shortens the box by the triangle height on that side, so
 * the pointer fits inside the view's bounds.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

public class TaggingLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mTriangleWidth;
    private final int mTriangleHeight;
    private int mTrianglePos;
    private boolean mTriangleDown = true;

    public TaggingLayout(Context context) {
        super(context);
        // FrameLayout skips onDraw by default. Without this line the box and pointer would never
        // be painted.
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        // 12 by 6 density-independent pixels, converted and truncated. At density 2 the triangle
        // is 24 by 12 pixels.
        mTriangleWidth = (int) (12 * density);
        mTriangleHeight = (int) (6 * density);
        mPaint.setColor(Color.DKGRAY);
    }

    public int getTriangleWidth() {
        return mTriangleWidth;
    }

    public int getTriangleHeight() {
        return mTriangleHeight;
    }

    /**
     * pos is the left x of the triangle's base in this view's coordinates. down puts the pointer
     * on the bottom edge.
     */
    public void setTriangle(int pos, boolean down) {
        mTrianglePos = pos;
        mTriangleDown = down;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        // Example: with height 100, triangle height 12 and down set, the box spans y 0 to 88 and
        // the tip reaches y 100. When up, the box spans 12 to 100 and the tip is at y 0.
        float top = mTriangleDown ? 0 : mTriangleHeight;
        float bottom = mTriangleDown ? h - mTriangleHeight : h;
        canvas.drawRect(0, top, getWidth(), bottom, mPaint);
        mPath.reset();
        if (mTriangleDown) {
            mPath.moveTo(mTrianglePos, bottom);
            mPath.lineTo(mTrianglePos + mTriangleWidth / 2F, h);
            mPath.lineTo(mTrianglePos + mTriangleWidth, bottom);
        } else {
            mPath.moveTo(mTrianglePos, top);
            mPath.lineTo(mTrianglePos + mTriangleWidth / 2F, 0);
            mPath.lineTo(mTrianglePos + mTriangleWidth, top);
        }
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        // Children are drawn after onDraw, so they sit on top of the box.
        super.onDraw(canvas);
    }
}
