/*
 * Builds a dark horizontal banner with a tip text and a login button, hidden until shown.
 * Attaching and showing are separate steps: show with a parent adds it once to a FrameLayout, and
 * show without arguments makes it visible and, when a positive duration was set, posts a task that
 * dismisses it after that many milliseconds. dismiss cancels that task and hides the view without
 * detaching it.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class LoginTipsView extends LinearLayout {

    /**
     * Any value of 0 or less, such as the initial -1, keeps the banner up until dismiss runs; a
     * positive value is the auto-hide delay in milliseconds.
     */
    private long mDuration = -1L;
    private final TextView mLoginButton;
    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LoginTipsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xCC222222);
        int padding = Util.dipToPixel2(12);
        setPadding(padding, padding / 2, padding, padding / 2);
        TextView tip = new TextView(context);
        tip.setText("登录后书架可云端同步");
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // The tip takes the leftover width through weight 1, keeping the login button at its
        // natural size on the right.
        addView(tip, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mLoginButton = new TextView(context);
        mLoginButton.setText("立即登录");
        mLoginButton.setTextColor(0xFFFF6633);
        mLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(mLoginButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden, so adding it to a parent does not display it until show() runs.
        setVisibility(View.GONE);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setLoginClickListener(View.OnClickListener listener) {
        mLoginButton.setOnClickListener(listener);
    }

    public void show(FrameLayout parent, FrameLayout.LayoutParams params) {
        // Attaches only when the view has no parent yet, so repeated calls do not add it twice;
        // visibility is left unchanged.
        if (getParent() == null && parent != null) {
            parent.addView(this, params);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Removing the pending task first restarts the timer on every call, so a second show gets
        // its full duration instead of being cut short by the first timer.
        removeCallbacks(mDismissTask);
        if (mDuration > 0) {
            postDelayed(mDismissTask, mDuration);
        }
    }

    public boolean isShowing() {
        // Showing needs both a parent and VISIBLE; a visible view that was never attached reports
        // false.
        return getParent() != null && getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        removeCallbacks(mDismissTask);
        setVisibility(View.GONE);
    }
}
