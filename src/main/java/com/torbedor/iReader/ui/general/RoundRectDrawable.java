/*
 * Fills its bounds with a rounded rectangle using a fixed 6 px corner radius, and can draw an
 * optional 1 px outline. Alpha and color filter are applied to both the fill paint and the frame
 * paint.
 */
package com.torbedor.iReader.ui.general;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {

    public static final float RADIUS = 6f;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mHasFrame;

    public RoundRectDrawable(int color) {
        mFillPaint.setColor(color);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(1f);
    }

    public void setFrameColor(int color) {
        mFramePaint.setColor(color);
        invalidateSelf();
    }

    public void setHasFrame(boolean hasFrame) {
        mHasFrame = hasFrame;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // A fill color of 0, which is fully transparent, skips the fill entirely.
        if (mFillPaint.getColor() != 0) {
            canvas.drawRoundRect(rect, RADIUS, RADIUS, mFillPaint);
        }
        if (mHasFrame) {
            // Inset by half the 1 px stroke width, so the frame is drawn inside the bounds instead
            // of being cut off at the edges.
            rect.inset(0.5f, 0.5f);
            canvas.drawRoundRect(rect, RADIUS, RADIUS, mFramePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mFillPaint.setAlpha(alpha);
        mFramePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mFillPaint.setColorFilter(colorFilter);
        mFramePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the rounded corners leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
