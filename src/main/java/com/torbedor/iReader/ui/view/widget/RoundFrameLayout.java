/*
 * A frame layout that clips its children to a rounded rectangle, with a radius on chosen corners.
 * setCornerRadius stores a bit mask of corners, writes their radii and rebuilds clipPath from the
 * current size. onSizeChanged rebuilds the path whenever the size changes, and dispatchDraw
 * applies it before the children draw. With the mask at CORNER_NONE nothing is clipped, which is
 * the state after construction.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.View.box.NightShadowFrameLayout;

public class RoundFrameLayout extends NightShadowFrameLayout {
    /**
     * Bit flags combined with |, so CORNER_TOP is 1|2 = 3 and a full mask is 15.
     */
    public static final int CORNER_NONE = 0;
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;
    public static final int CORNER_TOP = CORNER_TOP_LEFT | CORNER_TOP_RIGHT;
    
    private RectF rect;
    private Path clipPath;
    /**
     * Eight values in the x,y pair order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] radii;
    
    private final int defaultCorners = 0;
    
    private int cornerMode;
    
    public RoundFrameLayout(@NonNull Context context) {
        this(context, null);
    }
    
    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public RoundFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShapes();
        // cornerMode is still 0 here, so this leaves an unclipped layout with all radii at zero.
        setCornerRadius(0, cornerMode);
    }
    
    private void initShapes() {
        rect = new RectF();
        clipPath = new Path();
        radii = new float[]{
                0, 0, 0, 0, 0, 0, 0, 0
        };
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (cornerMode != CORNER_NONE) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (cornerMode != CORNER_NONE) {
            // setCornerRadius rebuilds the path through here too, since a layout at the same size
            // does not call this again.
            rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            clipPath.reset();
            clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        }
    }
    
    public void setCornerRadius(int radius, int cornerMode) {
        this.cornerMode = cornerMode;
        // Only corners in the mask are written and the others keep their previous radius;
        // CORNER_TOP with radius 12 sets radii[0] to radii[3] to 12 and leaves the bottom four
        // untouched.
        if ((cornerMode & CORNER_TOP_LEFT) == CORNER_TOP_LEFT) {
            radii[1] = radii[0] = radius;
        }
        if ((cornerMode & CORNER_TOP_RIGHT) == CORNER_TOP_RIGHT) {
            radii[3] = radii[2] = radius;
        }
        if ((cornerMode & CORNER_BOTTOM_RIGHT ) == CORNER_BOTTOM_RIGHT) {
            radii[5] = radii[4] = radius;
        }
        if ((cornerMode & CORNER_BOTTOM_LEFT) == CORNER_BOTTOM_LEFT) {
            radii[7] = radii[6] = radius;
        }
        if (radius > 0) {
            // On KitKat and older a software layer is used so that the clipPath in dispatchDraw
            // takes effect, since hardware drawing there does not support path clipping.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        requestLayout();
    }
}
