/*
 * An ImageView that paints a shape behind its image: a circle for TYPE_CIRCLE, otherwise a
 * rectangle with 4 dp corners, inset 1.5 dp from each edge. The shape is filled with mColor or,
 * when a usable bitmap is set, with that bitmap as a shader. setIsSelect adds a 1.5 dp
 * SELECT_COLOR outline, and the superclass draws the image last, on top.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.torbedor.iReader.tools.Util;

public class ImageStyleView extends ImageView {

    public static final int TYPE_CIRCLE = 3;
    public static final int TYPE_ROUND_RECT = 4;
    private static final int SELECT_COLOR = 0xFFE8554D;

    /**
     * Any value other than TYPE_CIRCLE draws the rounded rectangle, not only TYPE_ROUND_RECT.
     */
    private int mType = TYPE_ROUND_RECT;
    private int mColor;
    private boolean mIsSelect;
    private Bitmap mBitmap;
    private boolean mBitmapFill;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ImageStyleView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setIsSelect(boolean select) {
        mIsSelect = select;
        setSelected(select);
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, boolean fill) {
        mBitmap = bitmap;
        mBitmapFill = fill;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Util.dipToPixel2(1.5f);
        // Insetting by the full stroke width keeps the selection outline, which is centred on the
        // shape's edge, inside the view.
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float radius = mType == TYPE_CIRCLE ? Math.min(mRect.width(), mRect.height()) / 2 : Util.dipToPixel2(4);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(null);
        mPaint.setColor(mColor);
        // A recycled bitmap is skipped and the plain colour fill is used instead, because drawing
        // a recycled bitmap throws.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // With fill set, the bitmap is stretched on each axis to the inset rectangle and moved
            // to its corner; for example, a 50x50 bitmap in a 97x97 rectangle scales by 1.94.
            // Without fill, the bitmap keeps its own size from the canvas origin, and CLAMP
            // extends its edge pixels.
            if (mBitmapFill && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.setScale(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight());
                matrix.postTranslate(mRect.left, mRect.top);
                shader.setLocalMatrix(matrix);
            }
            mPaint.setShader(shader);
        }
        drawShape(canvas, radius);
        // The shader is cleared so the outline is drawn in the plain select colour.
        mPaint.setShader(null);
        if (mIsSelect) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(SELECT_COLOR);
            drawShape(canvas, radius);
        }
        super.onDraw(canvas);
    }

    private void drawShape(Canvas canvas, float radius) {
        if (mType == TYPE_CIRCLE) {
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mPaint);
        } else {
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
