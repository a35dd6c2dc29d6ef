/*
 * Book cover image that draws an optional shadow, clips to rounded corners and dims itself while
 * pressed, on top of CoverView's stretched bitmap. setShadow sets padding on the chosen sides,
 * onDraw fills the whole view with the shadow colour and then draws the image inside the padded
 * rect, so the shadow shows only as those padded strips. onMeasure gives a 3:4 shape when the
 * height is not fixed.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.torbedor.iReader.tools.Util;

public class BookCoverView extends CoverView {

    private static final int SHADOW_COLOR = 0x1A000000;
    private static final int PRESS_COLOR = 0x33000000;

    private boolean pressEffect = true;
    private boolean shadowLeft;
    private boolean shadowTop;
    private boolean shadowRight;
    private boolean shadowBottom;
    private boolean roundCorner;
    private int radius;
    /**
     * True while a finger is down or moving on a clickable cover; it drives the dim overlay in
     * onDraw.
     */
    private boolean pressed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public BookCoverView(Context context) {
        super(context);
    }

    public void setPressEffect(boolean enabled) {
        pressEffect = enabled;
    }

    public void setDecorationEnabled(boolean enabled) {
        invalidate();
    }

    public void setShadow(boolean left, boolean top, boolean right, boolean bottom) {
        shadowLeft = left;
        shadowTop = top;
        shadowRight = right;
        shadowBottom = bottom;
        // Padding of 2 dp is applied only on the sides with a shadow, which insets the image and
        // exposes the shadow colour there.
        int size = Util.dipToPixel2(2);
        setPadding(left ? size : 0, top ? size : 0, right ? size : 0, bottom ? size : 0);
    }

    public void setRadius(boolean round, int radius) {
        roundCorner = round;
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only when the height is not exact and the width is known: width 300 gives height 400,
        // and with integer division width 301 gives 401.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width * 4 / 3);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pressEffect && isClickable()) {
            int action = event.getAction();
            // Down and move count as pressed; up, cancel and any other action clear it, and a
            // redraw is requested only when the state changes.
            boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            if (down != pressed) {
                pressed = down;
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The padded content area, used both for the rounded clip and for the press overlay.
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (shadowLeft || shadowTop || shadowRight || shadowBottom) {
            paint.setColor(SHADOW_COLOR);
            // The shadow colour fills the whole view; the image drawn after it covers everything
            // except the padded strips.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        // Clipping applies only when rounding is on and the radius is positive; save and restore
        // keep the clip from affecting the press overlay.
        if (roundCorner && radius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (pressed) {
            paint.setColor(PRESS_COLOR);
            // The translucent black overlay covers only the padded rect, not the shadow strips.
            canvas.drawRect(rect, paint);
        }
    }
}
