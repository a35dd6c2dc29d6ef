/*
 * ImageView with a separate radius for each corner. draw opens an offscreen layer over
 * contentRect, lets the image draw into it, then clipCanvas erases everything outside a rounded
 * rectangle with DST_OUT and restores the layer onto the canvas. setRadius stores the four radii
 * and replays onSizeChanged with the stored size, which subtracts inset from each radius and
 * rebuilds contentRect and fullRect. A white background is set when none is given.
 */
package com.torbedor.iReader.bookshelf.ui;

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
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 能够自定义圆角的ImageView
 */
public class RadiusImageView extends AppCompatImageView {

    public Path clipPath;
    public Path diffPath;
    public Paint paint;
    public float[] radii;

    public Xfermode xfermode;
    public float inset;
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;

    public int width;
    public int height;

    public Context context;

    public RectF contentRect;
    public RectF tempRect;
    public RectF fullRect;
    public int layerFlags;

    public RadiusImageView(Context context) {
        this(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // No hardware or software layer is kept for the view; each draw saves its own layer
        // instead.
        setLayerType(View.LAYER_TYPE_NONE, null);

        {
            this.context = context;
            radii = new float[8];
            paint = new Paint();
            contentRect = new RectF();
            tempRect = new RectF();
            fullRect = new RectF();
            clipPath = new Path();
            diffPath = new Path();
            // On M and later, clipCanvas erases the area outside the rounded rect with DST_OUT.
            // Earlier versions draw the rounded rect with an inverse fill, covering only its outside.
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            layerFlags = ~0;
        }
    }

    /**
     * Path.addRoundRect reads x,y radius pairs clockwise from the top left, and both values of
     * each pair are equal, so corners are circular; for example topLeftRadius 12 with inset 2
     * gives radii[0] = radii[1] = 10.
     */
    private void updateRadii() {
        // ( α, α)	( β, β)
        // (  ,  )	(  ,  )
        // ( γ, γ)	( δ, δ)

        radii[0] = radii[1] = topLeftRadius - inset; // Top left
        radii[2] = radii[3] = topRightRadius - inset; // Top right
        radii[4] = radii[5] = bottomRightRadius - inset; // Bottom right
        radii[6] = radii[7] = bottomLeftRadius - inset; // Bottom left
    }

    public void clipCanvas(Canvas canvas) {
        paint.reset();
        clipPath.reset();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);

        clipPath.addRoundRect(contentRect, radii, Path.Direction.CCW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // CLIP_EXCLUDE
            diffPath.reset();
            diffPath.addRect(fullRect, Path.Direction.CCW);
            // The difference keeps the corner areas outside the rounded rect plus the inset
            // margin, and drawing that with DST_OUT makes those pixels transparent.
            diffPath.op(clipPath, Path.Op.DIFFERENCE);

            canvas.drawPath(diffPath, paint);
        } else {
            clipPath.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(clipPath, paint);
        }

        paint.setXfermode(null);
        // Pops the layer saved in beginLayer and composites the masked result, so clipCanvas must
        // only follow beginLayer.
        canvas.restore();
        paint.setXfermode(null);
    }

    public void beginLayer(Canvas canvas) {
        // The layer is bounded by contentRect, so anything drawn in the inset margin is not
        // captured.
        canvas.saveLayer(contentRect, null, 31);
    }

    @Override
    public void draw(Canvas canvas) {
        beginLayer(canvas);

        super.draw(canvas);

        clipCanvas(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        updateRadii();

        if (contentRect != null) {
            // For example, w=100, h=50 and inset=2 give contentRect (2, 2, 98, 48), while fullRect
            // covers (0, 0, 100, 50).
            contentRect.set(inset, inset, w - inset, h - inset);
        }

        if (fullRect != null) {
            fullRect.set(0, 0, w, h);
        }
    }

    public void setRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        // Returns early if initialize has not yet stored the context.
        if (context == null) {
            return;
        }

        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;

        // Replays onSizeChanged with the stored size to recompute radii and rects; before the
        // first layout, width and height are 0.
        onSizeChanged(width, height, 0, 0);
        invalidate();
    }
}
