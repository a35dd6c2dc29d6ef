/*
 * A spinning indicator. startRotate turns the whole view with an endless linear rotation animator.
 * setResult stops it, resets the angle and repaints in the color for a normal or abnormal result.
 * One Paint is shared by the ring, the wedge and every color change.
 */
package com.torbedor.iReader.ui.view.networkDiagnose;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ShaderRotateView extends View {

    private static final int COLOR_RUNNING = 0xFFFF6F2D;
    private static final int COLOR_NORMAL = 0xFF4CAF50;
    private static final int COLOR_ABNORMAL = 0xFFF44336;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator mAnimator;

    public ShaderRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(COLOR_RUNNING);
    }

    public void startRotate() {
        // Cancels any earlier animator first, so two never drive the rotation property at once.
        stopRotate();
        mPaint.setColor(COLOR_RUNNING);
        // Animates the View rotation property, so the drawing itself is unchanged and the whole
        // view turns once every 1200 ms.
        mAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        mAnimator.setDuration(1200);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
    }

    public void stopRotate() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    public void setResult(boolean normal) {
        stopRotate();
        // Without this reset the view would stay at whatever angle the cancelled animator left.
        setRotation(0f);
        mPaint.setColor(normal ? COLOR_NORMAL : COLOR_ABNORMAL);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 100 x 60 view gives radius 30, a 3 px stroke ring at radius 27, then a filled
        // 60 degree wedge starting at the top (-90) across the full bounds. The style is set
        // before each shape because the same Paint draws both.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius / 10f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.9f, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(0, 0, getWidth(), getHeight(), -90, 60, true, mPaint);
    }
}
