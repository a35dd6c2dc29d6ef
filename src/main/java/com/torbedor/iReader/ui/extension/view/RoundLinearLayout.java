/*
 * Clips a LinearLayout to a rounded rectangle, with a separate radius for each corner, by masking
 * what it has already drawn. draw() opens an offscreen layer with preDraw, lets the parent draw
 * the background and children into it, then drawPath paints a mask with a PorterDuff mode and
 * restores the layer. On API 23 and up the mask is the area outside the rounded rect, painted with
 * DST_OUT; on older versions it is the rounded rect itself, painted with DST_IN. onSizeChanged
 * rebuilds the radii and both rectangles, and setRadius reuses it to apply new radii at the stored
 * size.
 */
package com.torbedor.iReader.ui.extension.view;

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

public class RoundLinearLayout extends NightShadowLinearLayout {
    /**
     * Inset from every edge of the mask, also subtracted from each radius; nothing in this class
     * assigns it, so it stays 0.
     */
    private float mInset;
    private float mTopLeftRadius;
    private float mTopRightRadius;
    private float mBottomLeftRadius;
    private float mBottomRightRadius;
    /**
     * Eight values in x/y pairs, ordered top-left, top-right, bottom-right, bottom-left, as
     * Path.addRoundRect expects.
     */
    private float[] mRadii;

    private Paint mPaint;
    private Path mRoundPath;
    private Xfermode mXfermode;
    private RectF mBounds;
    private RectF mFullRect;
    private RectF mSpareRect;
    private Path mClipPath;
    private int mWidth;
    private int mHeight;
    private Context mContext;
    private int mLayerState;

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

    private void initView(Context context) {
        // A ViewGroup with no background is flagged not to draw, so draw() and the mask would be
        // skipped; a background clears that flag.
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        setLayerType(View.LAYER_TYPE_NONE, null);
        mContext = context;
        mRadii = new float[8];
        mPaint = new Paint();

        mBounds = new RectF();
        mSpareRect = new RectF();
        mFullRect = new RectF();
        mRoundPath = new Path();
        mClipPath = new Path();
        // DST_IN keeps the content only where the mask is painted, while DST_OUT erases it there,
        // which is why the two branches in drawPath paint opposite shapes.
        PorterDuff.Mode mode = PorterDuff.Mode.DST_IN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mode = PorterDuff.Mode.DST_OUT;
        }
        mXfermode = new PorterDuffXfermode(mode);

        mLayerState = -1;
    }

    /**
     * 重新设置圆角
     */
    private void updateRadii() {
        mRadii[0] = mRadii[1] = mTopLeftRadius - mInset;
        mRadii[2] = mRadii[3] = mTopRightRadius - mInset;
        mRadii[4] = mRadii[5] = mBottomRightRadius - mInset;
        mRadii[6] = mRadii[7] = mBottomLeftRadius - mInset;
    }

    @Override
    public void draw(Canvas canvas) {
        // The order is required: preDraw saves a layer, super draws into it, and drawPath masks it
        // and calls the restore that pairs with this save.
        preDraw(canvas);
        super.draw(canvas);
        drawPath(canvas);
    }

    public void drawPath(Canvas canvas) {
        {
            mPaint.reset();
            mRoundPath.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setXfermode(mXfermode);
            mRoundPath.addRoundRect(mBounds, mRadii, Path.Direction.CCW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mClipPath.reset();
                mClipPath.addRect(mFullRect, Path.Direction.CCW);
                // Full rect minus the rounded rect leaves only the four corner pieces, which
                // DST_OUT then makes transparent.
                mClipPath.op(mRoundPath, Path.Op.DIFFERENCE);
                canvas.drawPath(mClipPath, mPaint);
            } else {
                canvas.drawPath(mRoundPath, mPaint);
            }
            mPaint.setXfermode(null);
            // Composites the masked layer back onto the canvas and balances the saveLayer in
            // preDraw, so drawPath must not run without it.
            canvas.restore();
        }
        mPaint.setXfermode(null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        updateRadii();
        if (mBounds != null) {
            mBounds.set(mInset, mInset, w - mInset, h - mInset);
        }
        if (mFullRect != null) {
            mFullRect.set(0, 0, w, h);
        }
    }

    public void preDraw(Canvas canvas) {
        // Drawing outside mBounds is cut off by the layer itself, before any masking.
        canvas.saveLayer(mBounds, null, Canvas.ALL_SAVE_FLAG);
    }

    /**
     * 设置圆角度数
     *
     * @param topLeftRadius     左上角 单位px
     * @param topRightRadius    右上角 单位px
     * @param bottomLeftRadius  左下角 单位px
     * @param bottomRightRadius 右下角 单位px
     */
    public void setRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        // mContext is set in initView, so this returns without changing anything if it runs before
        // initialisation finishes.
        if (mContext == null) {
            return;
        }
        mTopLeftRadius = topLeftRadius;
        mTopRightRadius = topRightRadius;
        mBottomLeftRadius = bottomLeftRadius;
        mBottomRightRadius = bottomRightRadius;
        // Before the first layout mWidth and mHeight are 0, so the rectangles stay empty until the
        // framework's own size change.
        onSizeChanged(mWidth, mHeight, 0, 0);
        this.invalidate();
    }
}
