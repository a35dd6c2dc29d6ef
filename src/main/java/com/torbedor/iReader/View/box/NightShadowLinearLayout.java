/*
 * LinearLayout that draws a night shade over its children when the reading config is in night
 * mode. The shade's colour can be changed. With no corner radii it fills the whole view; otherwise
 * it is a rounded rectangle over the view's bounds.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightShadowLinearLayout extends LinearLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Setting 0 through setPaintColor turns the shade off even in night mode.
     */
    private int mShadowColor = NightShadowFrameLayout.NIGHT_SHADOW_COLOR;
    private float mRx;
    private float mRy;

    public NightShadowLinearLayout(Context context) {
        super(context);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPaintColor(int color) {
        mShadowColor = color;
        invalidate();
    }

    public void setRxRy(int rx, int ry) {
        mRx = rx;
        mRy = ry;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The mode is read on each draw, so callers must invalidate this layout after switching
        // night mode.
        if (mShadowColor == 0 || !ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            return;
        }
        // With both radii at 0 or below, the shade fills the whole canvas, corners included;
        // otherwise it is clipped to rounded corners.
        if (mRx <= 0 && mRy <= 0) {
            canvas.drawColor(mShadowColor);
            return;
        }
        mPaint.setColor(mShadowColor);
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, mRx, mRy, mPaint);
    }
}
