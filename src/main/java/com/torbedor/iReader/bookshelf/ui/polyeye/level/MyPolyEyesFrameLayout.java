/*
 * Hosts an inner content view and reports whether the two-level pull feature can run. Support
 * depends on the MyTwoLevel and ITouchEvent given through the setters: both must be set, the
 * two-level view must already have children, and the touch event must report support.
 */
package com.torbedor.iReader.bookshelf.ui.polyeye.level;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.ui.polyeye.ITouchEvent;

public class MyPolyEyesFrameLayout extends FrameLayout {

    public interface OnSupportPolyEyeListener {
        void supportPolyEye(boolean isSupport);
    }

    private ITouchEvent mTouchEvent;
    private MyTwoLevel mTwoLevel;

    public MyPolyEyesFrameLayout(Context context) {
        super(context);
    }

    public void setTransparentStatusBarAble(boolean able) {
    }

    /**
     * The listener is called once, right away, with the current support state. It is not kept, so
     * later changes are not reported.
     */
    public void setOnSupportPolyEye(OnSupportPolyEyeListener listener) {
        if (listener != null) {
            listener.supportPolyEye(isSupportPolyEyes());
        }
    }

    public void setTwoLevelVG(MyTwoLevel twoLevel) {
        mTwoLevel = twoLevel;
    }

    public void setiTouchEvent(ITouchEvent touchEvent) {
        mTouchEvent = touchEvent;
    }

    public void setOutViewGroup(ViewGroup outViewGroup) {
    }

    /**
     * Detaching from a previous parent first avoids the exception addView throws for a view that
     * already has one. Index 0 puts the view beneath the other children in drawing order.
     */
    public void setInnerView(View innerView) {
        if (innerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) innerView.getParent()).removeView(innerView);
        }
        addView(innerView, 0);
    }

    public boolean isSupportPolyEyes() {
        return mTwoLevel != null && mTwoLevel.getChildCount() > 0
                && mTouchEvent != null && mTouchEvent.isSupportTwoLevel();
    }

    public boolean isSupportPolyEyesOnly() {
        return isSupportPolyEyes();
    }
}
