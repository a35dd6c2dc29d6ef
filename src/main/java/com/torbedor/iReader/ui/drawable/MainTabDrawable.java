/*
 * Draws a tab background by filling the bounds with a solid colour and then, unless
 * setShowBitmap(true) was called, drawing a three-colour vertical gradient band mHeaderHeight
 * pixels tall across the top. The gradient shader is rebuilt in onBoundsChange so it follows
 * bounds.top, and setAlpha affects only that band.
 */
package com.torbedor.iReader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class MainTabDrawable extends Drawable {
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mHeaderPaint = new Paint();
    private final int[] mHeaderColors;
    private final int mHeaderHeight;
    private int mAlpha = 0xff;
    private boolean mShowBitmap;

    public MainTabDrawable(int backgroundColor, int topColor, int middleColor, int bottomColor, int headerHeight) {
        mBackgroundPaint.setColor(backgroundColor);
        // The last colour keeps its RGB but gets alpha 0, so the band fades out at its bottom; for
        // example, 0xFF336699 becomes 0x00336699.
        mHeaderColors = new int[]{topColor, middleColor, bottomColor & 0x00ffffff};
        mHeaderHeight = headerHeight;
    }

    public void setShowBitmap(boolean showBitmap) {
        mShowBitmap = showBitmap;
        invalidateSelf();
    }

    public void setImmersive(boolean immersive) {
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mHeaderPaint.setShader(new LinearGradient(0, bounds.top, 0, bounds.top + mHeaderHeight, mHeaderColors, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, mBackgroundPaint);
        if (mShowBitmap) {
            return;
        }
        mHeaderPaint.setAlpha(mAlpha);
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + mHeaderHeight, mHeaderPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mHeaderPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as OPAQUE whatever the background colour or alpha is.
        return PixelFormat.OPAQUE;
    }
}
