/*
 * Draws a bitmap that fills its bounds, scaled to cover them and cropped around the centre. With
 * no usable bitmap it fills with a solid color instead. setBitmap swaps the bitmap and asks the
 * host to redraw.
 */
package h3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ImageTarget extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private final int color;
    private Bitmap bitmap;

    public ImageTarget(int color) {
        this.color = color;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A recycled bitmap can't be drawn, so it falls back to the color just as a missing one
        // does.
        if (bitmap == null || bitmap.isRecycled() || bounds.isEmpty()) {
            canvas.drawColor(color);
            return;
        }
        // Taking the larger ratio makes the bitmap cover both dimensions. For example, 100x200
        // bounds over a 400x400 bitmap give scale 0.5, so w=200 and h=400, and the source crop
        // starts at left 100, top 0.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        int w = (int) (bounds.width() / scale);
        int h = (int) (bounds.height() / scale);
        int left = (bitmap.getWidth() - w) / 2;
        int top = (bitmap.getHeight() - h) / 2;
        src.set(left, top, left + w, top + h);
        canvas.drawBitmap(bitmap, src, bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
