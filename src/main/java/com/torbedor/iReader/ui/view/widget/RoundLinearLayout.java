/*
 * Rounds the corners of a LinearLayout by drawing the whole view into an offscreen layer, then
 * erasing everything outside a rounded rectangle. onSizeChanged fills contentRect, fullRect and
 * the radii. draw saves the layer, lets the parent paint, and then drawRoundMask paints the mask
 * and restores the canvas, which composites the layer. setRadius stores the four corner radii and
 * replays the size logic with the cached width and height.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.View.box.NightShadowLinearLayout;

/**
 * 圆角 LinearLayout，通过离屏图层和 Xfermode 遮罩实现圆角
 */
public class RoundLinearLayout extends NightShadowLinearLayout {
    public float radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft;
    /**
     * Eight values in addRoundRect order: an x and y radius each for top-left, top-right,
     * bottom-right and bottom-left.
     */
    public float[] radii;

    public Paint clipPaint;
    public RectF contentRect;
    public Path clipPath;
    public Xfermode xfermode;

    public RectF fullRect;
    public Path clipMask;


    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public int viewWidth, viewHeight;
    public Context context;


    private void initView(Context context) {

        if (getBackground() == null) {
            // Without a background, a white fill is set so the layer has content to mask.
            setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        setLayerType(View.LAYER_TYPE_NONE, null);
        this.context = context;

        radii = new float[8];

        clipPaint = new Paint();
        contentRect = new RectF();
        tmpRect = new RectF();
        fullRect = new RectF();
        clipPath = new Path();
        clipMask = new Path();
        // From API 23, the area outside the rounded rectangle is erased with DST_OUT; older
        // versions draw the rounded rectangle with DST_IN, which keeps only the pixels under it.
        xfermode = new PorterDuffXfermode(Build.VERSION.SDK_INT >= 23 ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN);
        layerSaveId = -1;
    }

    private void updateRadii() {
        // The radii shrink by inset so the curves match contentRect, which is inset on every side;
        // a radius of 12 with an inset of 2 becomes 10.
        radii[0] = radii[1] = radiusTopLeft - inset;
        radii[2] = radii[3] = radiusTopRight - inset;
        radii[4] = radii[5] = radiusBottomRight - inset;
        radii[6] = radii[7] = radiusBottomLeft - inset;
    }


    public void drawRoundMask(Canvas canvas) {
        clipPaint.reset();
        clipPath.reset();
        clipPaint.setAntiAlias(true);
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setXfermode(xfermode);
        clipPath.addRoundRect(contentRect, radii, Path.Direction.CCW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            clipMask.reset();
            clipMask.addRect(fullRect, Path.Direction.CCW);
            // DIFFERENCE leaves only the corner regions of the full rectangle that lie outside the
            // rounded path; drawing them with DST_OUT clears those pixels.
            clipMask.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(clipMask, clipPaint);
        } else {
            canvas.drawPath(clipPath, clipPaint);
        }
        clipPaint.setXfermode(null);
        // Pops the layer opened in saveLayerForClip and composites it. It must come after the mask
        // is drawn, with exactly one saveLayer per draw.
        canvas.restore();
        clipPaint.setXfermode(null);
    }


    @Override
    public void draw(Canvas canvas) {
        // The layer must exist before the children draw and the mask must come after them, or the
        // rounding would not cover the content.
        saveLayerForClip(canvas);
        super.draw(canvas);
        drawRoundMask(canvas);
    }

    public int layerSaveId;

    /**
     * The layer is bounded by contentRect, so anything outside the inset rectangle is clipped
     * away.
     */
    public void saveLayerForClip(Canvas canvas) {
        //开启离屏缓存
        canvas.saveLayer(contentRect, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
    }


    public RectF tmpRect;


    public float inset;

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        updateRadii();
        if (contentRect != null) {
            // contentRect is inset on all sides; fullRect covers the whole view and is used as the
            // outer shape of the API 23+ mask.
            contentRect.set(inset, inset, w - inset, h - inset);
        }
        if (fullRect != null) {
            fullRect.set(0, 0, w, h);
        }

    }

    public void setRadius(float radiusTopLeft, float radiusTopRight, float radiusBottomRight, float radiusBottomLeft) {
        if (context == null) {
            return;
        }
        this.radiusTopLeft = radiusTopLeft;
        this.radiusTopRight = radiusTopRight;
        this.radiusBottomRight = radiusBottomRight;
        this.radiusBottomLeft = radiusBottomLeft;
        // Reuses onSizeChanged with the last known size to rebuild the radii and rectangles;
        // before the first layout that size is 0 by 0.
        onSizeChanged(viewWidth, viewHeight, 0, 0);
        invalidate();
    }


    public void setPaintColor(int color) {
        // Only changes the background color, which fills the masked layer.
        setBackgroundColor(color);
    }
}
