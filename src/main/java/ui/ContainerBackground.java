/*
 * Drawable that, when enabled, paints a rounded rectangle with 4dp corners over its bounds,
 * narrowed horizontally by half the container's left and right padding.
 */
package ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torbedor.iReader.tools.Util;

public class ContainerBackground extends Drawable {

    private final View container;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean enabled;

    public ContainerBackground(View container, int color) {
        this.container = container;
        // A color of 0 falls back to the default 0x0F000000.
        paint.setColor(color != 0 ? color : 0x0F000000);
    }

    public void setEnabled(boolean enabled) {
        // invalidateSelf asks the host to redraw, so toggling takes effect without further calls.
        this.enabled = enabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // When disabled it draws nothing.
        if (!enabled || container == null) {
            return;
        }
        float radius = Util.dipToPixel2(4);
        rect.set(getBounds());
        // Bounds 0 to 200 wide, with padding 16 left and 24 right, give a rectangle from 8 to 188;
        // top and bottom stay at the bounds.
        rect.left += container.getPaddingLeft() / 2f;
        rect.right -= container.getPaddingRight() / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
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
        // Reports TRANSLUCENT whatever the color's alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
