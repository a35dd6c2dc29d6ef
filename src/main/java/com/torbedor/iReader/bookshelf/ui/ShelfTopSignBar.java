/*
 * A horizontal bar shows today's reading time on the left and a sign-in label on the right. The
 * last SignData given to updateSign is kept, and its id goes to the click listener. refresh
 * redraws both texts from the read-time source and that kept data.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import app.readtime.ReadTimeDataSource;
import signbar.SignData;

public class ShelfTopSignBar extends LinearLayout {

    public interface OnSignClickListener {
        void onSignClick(String signId);
    }

    private final TextView mReadTime;
    private final TextView mSign;
    private OnSignClickListener mSignClickListener;
    private SignData mSignData;

    public ShelfTopSignBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, Util.dipToPixel2(8), padding, Util.dipToPixel2(8));
        mReadTime = new TextView(context);
        mReadTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mReadTime.setTextColor(0xFF666666);
        // Zero width with weight 1 makes this text fill whatever space the sign label leaves, so
        // the label sits at the right edge.
        addView(mReadTime, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSign = new TextView(context);
        mSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mSign.setTextColor(0xFFFF6633);
        mSign.setText("签到");
        addView(mSign, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSignClickListener != null) {
                    // The id is null until a SignData has been given, so a listener must accept
                    // null.
                    mSignClickListener.onSignClick(mSignData == null ? null : mSignData.id);
                }
            }
        });
        updateReadTime();
    }

    public void setOnSignClickListener(OnSignClickListener listener) {
        mSignClickListener = listener;
    }

    /**
     * Outside normal mode the label stops taking clicks and the whole bar is drawn at half
     * opacity.
     */
    public void setNormalMode(boolean normal) {
        mSign.setEnabled(normal);
        setAlpha(normal ? 1f : 0.5f);
    }

    public void updateReadTime() {
        int seconds = ReadTimeDataSource.getInstance().todayReadTime;
        // Negative seconds show as 0, and the rest are cut to whole minutes: 125 seconds shows 2,
        // and 59 shows 0.
        mReadTime.setText("今日阅读" + Math.max(0, seconds) / 60 + "分钟");
    }

    public void updateSign(SignData data) {
        mSignData = data;
        // A null SignData or an empty signInfo falls back to the default label.
        mSign.setText(data == null || TextUtils.isEmpty(data.signInfo) ? "签到" : data.signInfo);
    }

    public void refresh() {
        updateReadTime();
        updateSign(mSignData);
    }
}
