package ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * 书封所在区域的背景：书封后面一块比它略大的浅色圆角底，带一点阴影；enabled 为 false 时不画
 */
public class ContainerBackground extends Drawable {

    private final View container;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean enabled;

    /**
     * color 为 0 时用默认的浅灰
     */
    public ContainerBackground(View container, int color) {
        this.container = container;
        paint.setColor(color != 0 ? color : 0x0F000000);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!enabled || container == null) {
            return;
        }
        float radius = Util.dipToPixel2(4);
        rect.set(getBounds());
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
        return PixelFormat.TRANSLUCENT;
    }
}
