package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AbsWindow extends RelativeLayout {
    public static final int ANIMATION_DURATION = 200;

    public LayoutInflater mInflater;
    public ListenerWindowStatus mListenerWindowStatus;
    public WindowControl mWindowControl;
    public boolean isImmersive;
    public boolean mIsScreenPortrait = true;
    public boolean noPaddingTop;
    public boolean noPaddingBottom;
    public boolean animing;
    public boolean mEnableAnimation;
    public boolean mClosing;

    public AbsWindow(Context context) {
        super(context);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void build(int type) {
        removeAllViews();
        mClosing = false;
        if (isNeedShadow()) {
            setBackgroundColor(0x33000000);
        }
        resetPadding();
    }

    public void resetPadding() {
        int top = isImmersive && !noPaddingTop ? getSystemDimension("status_bar_height") : 0;
        int bottom = isImmersive && !noPaddingBottom && mIsScreenPortrait
                ? getSystemDimension("navigation_bar_height") : 0;
        setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
    }

    private int getSystemDimension(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void enableAnimation() {
        mEnableAnimation = true;
    }

    public void disableAnimation() {
        mEnableAnimation = false;
    }

    public void addRoot(View view) {
        if (view.getLayoutParams() != null) {
            addView(view);
        } else {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean isNeedShadow() {
        return true;
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    public View getBottomView() {
        return null;
    }

    public void onEnterAnimation() {
    }

    public void onCloseAnimation() {
    }

    public boolean contains(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            child.getHitRect(rect);
            if (rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !contains(event.getX(), event.getY())) {
            close();
        }
        // The window keeps every touch from the screen below it.
        return true;
    }

    void onShown() {
        onEnterAnimation();
        if (mEnableAnimation) {
            animing = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animing = false;
                }
            }, ANIMATION_DURATION);
        }
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onOpened(getId());
        }
    }

    public void close() {
        if (mClosing) {
            return;
        }
        mClosing = true;
        onCloseAnimation();
        if (mEnableAnimation) {
            animing = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animing = false;
                    onClosed();
                }
            }, ANIMATION_DURATION);
        } else {
            onClosed();
        }
    }

    public void closeWithoutAnimation() {
        mClosing = true;
        animing = false;
        onClosed();
    }

    private void onClosed() {
        if (getParent() == null) {
            return;
        }
        clearAnimation();
        ((ViewGroup) getParent()).removeView(this);
        if (mWindowControl != null) {
            mWindowControl.onWindowClosed(this);
        }
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onClosed(getId());
        }
    }
}
