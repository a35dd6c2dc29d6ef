/*
 * A LinearLayout that forwards every touch event to a GestureHandler. The handler is built once in
 * the constructor from the device's scaled touch slop, the double-tap timeout and the scaled
 * double-tap slop, and it is told the view's size after each measure pass and each size change.
 * Because onTouchEvent always returns true, the view keeps receiving the rest of each gesture
 * after ACTION_DOWN.
 */
package com.torbedor.iReader.handwrite.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import gesture.GestureHandler;

/**
 * 带手势监听的 LinearLayout,触摸事件交给手势处理器
 */
public class LinearLayoutGestureDetector extends LinearLayout {

    public GestureHandler detector;
    public int            touchSlop;

    public LinearLayoutGestureDetector(Context context) {
        this(context, null);
    }

    public LinearLayoutGestureDetector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutGestureDetector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDetector();
    }

    private void initDetector() {
        // Scaled slop values are in pixels for this device's density. touchSlop is kept in a field
        // as well as passed to the handler.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        detector = new GestureHandler(touchSlop, ViewConfiguration.getDoubleTapTimeout(),
                ViewConfiguration.get(getContext()).getScaledDoubleTapSlop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure can run several times before layout settles, so the size is pushed here as well
        // as in onSizeChanged.
        detector.setViewSize(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        detector.setViewSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handler's result is ignored: events are consumed whether or not a gesture was
        // recognised.
        detector.handleTouchEvent(event);
        return true;
    }
}
