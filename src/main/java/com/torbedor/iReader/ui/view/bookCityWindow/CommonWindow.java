/*
 * Window frame that stacks an optional title bar with a close control over a WindowWebView, with
 * that body anchored to the bottom of the frame. setSize sets the body height in thirds of the
 * screen. setMaskArea marks a top band where taps act as the close control. Visibility changes are
 * reported to the WindowStatusListener as 1 when visible and 3 otherwise. Close requests from the
 * close control and from the band both go to the OnCloseIconClickListener.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import webwindow.OnCloseIconClickListener;
import ya.WindowStatusListener;

public class CommonWindow extends FrameLayout {

    private final LinearLayout mBody;
    private final LinearLayout mTitleBar;
    private final TextView mTitleView;
    private final WindowWebView mWebView;
    private WindowStatusListener mStatusListener;
    private OnCloseIconClickListener mCloseListener;
    /**
     * Body height in thirds of the screen; 3 or more means full height.
     */
    private int mSize = 3;
    /**
     * Height in pixels, measured from the frame's top, of the band that acts as a close area; 0 by
     * default, so ordinary touches pass through.
     */
    private int mMaskArea;

    public CommonWindow(Context context) {
        super(context);
        mBody = new LinearLayout(context);
        mBody.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new LinearLayout(context);
        mTitleView = new TextView(context);
        // The title takes the remaining width, which leaves the close control at the right end.
        mTitleBar.addView(mTitleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseListener != null) {
                    mCloseListener.onCloseClick();
                }
            }
        });
        mTitleBar.addView(close);
        // The title bar stays hidden until setShowTitleBar(true) is called.
        mTitleBar.setVisibility(View.GONE);
        mBody.addView(mTitleBar);
        mWebView = new WindowWebView(context);
        // Height 0 with weight 1 lets the web view fill whatever the title bar leaves of the body.
        mBody.addView(mWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mBody, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    }

    public WindowWebView getWebView() {
        return mWebView;
    }

    public void setSize(int size) {
        mSize = size;
        // Example: on a display 1920 pixels high, size 1 gives 640 pixels and size 2 gives 1280; 3
        // or more fills the frame.
        int height = size >= 3 ? LayoutParams.MATCH_PARENT : getResources().getDisplayMetrics().heightPixels * size / 3;
        mBody.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
    }

    public boolean isFullScreen() {
        return mSize >= 3;
    }

    public void setAnimationListener(WindowStatusListener listener) {
        mStatusListener = listener;
    }

    public void setIClickCloseIconListener(OnCloseIconClickListener listener) {
        mCloseListener = listener;
    }

    public void setShowTitleBar(boolean show) {
        mTitleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowTitle(boolean show, String title) {
        // When hidden, the title's text is cleared; the view itself stays.
        mTitleView.setText(show ? title : "");
    }

    public void setMaskArea(int height) {
        mMaskArea = height;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mStatusListener != null) {
            // GONE and INVISIBLE are both reported as 3.
            mStatusListener.onStatusChanged(visibility == View.VISIBLE ? 1 : 3);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Claiming the down event inside the band lets this frame receive the matching up event.
        // With no close listener set, the band does nothing and touches fall through.
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN && event.getY() < mMaskArea && mCloseListener != null) {
            return true;
        }
        // The close fires on the up event, and only when the up event also lies inside the band.
        if (event.getAction() == android.view.MotionEvent.ACTION_UP && event.getY() < mMaskArea && mCloseListener != null) {
            mCloseListener.onCloseClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
