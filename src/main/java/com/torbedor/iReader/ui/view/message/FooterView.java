/*
 * A list footer label whose text follows one of four state values. Callers set a state, optionally
 * with their own text. A click passes the state current at that moment to the registered listener.
 * The constructor fixes the style: centered 12dip text with 14dip vertical padding.
 */
package com.torbedor.iReader.ui.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class FooterView extends TextView {

    public interface OnFooterClickListener {
        void onFooterClick(int state);
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Holds one of the STATE_ constants and starts as STATE_IDLE.
     */
    private int mState = STATE_IDLE;

    public FooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setTextColor(0xFF999999);
        int padding = Util.dipToPixel2(14);
        setPadding(0, padding, 0, padding);
    }

    public void setOnFooterClickListener(final OnFooterClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // mState is read when the click happens, so the listener receives any state
                    // set after it was registered.
                    listener.onFooterClick(mState);
                }
            }
        });
    }

    public int getFooterState() {
        return mState;
    }

    public void setFooterState(int state) {
        setFooterState(state, null);
    }

    public void setFooterState(int state, String text) {
        mState = state;
        // Non-empty custom text overrides the per-state default. A null or empty string falls
        // through to the default, so setFooterState(STATE_FAILED, null) shows the failed-state
        // text, and STATE_IDLE or an unknown value clears the label.
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        } else if (state == STATE_LOADING) {
            setText("加载中…");
        } else if (state == STATE_NO_MORE) {
            setText("没有更多了");
        } else if (state == STATE_FAILED) {
            setText("加载失败，点击重试");
        } else {
            setText("");
        }
    }
}
