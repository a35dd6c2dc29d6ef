/*
 * A small white label that shows its fixed text alone when danmu are closed, and that text
 * followed by the count when they are open.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DanmuInfoView extends TextView {

    /**
     * The count is kept while danmu are closed, so reopening shows it again without a new
     * setDanmuCount call.
     */
    private boolean mClosed;
    private int mCount;

    public DanmuInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(11);
        show();
    }

    public void setDanmuClosed(boolean closed) {
        mClosed = closed;
        show();
    }

    public void setDanmuCount(int count) {
        mCount = count;
        show();
    }

    private void show() {
        setText(mClosed ? "弹幕" : "弹幕 " + mCount);
    }
}
