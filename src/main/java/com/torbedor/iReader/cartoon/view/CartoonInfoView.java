/*
 * Builds a translucent dark status strip of four white single-line labels in a row: page text,
 * network text, a clock and battery. Each label is filled by its own setter. The page label
 * stretches over the width the other three leave, and those three size to their text. The clock is
 * set once when the view is built and changes again only when refreshTime is called.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CartoonInfoView extends LinearLayout {

    private final TextView mPageInfo;
    private final TextView mNetInfo;
    private final TextView mTime;
    private final TextView mBattery;

    public CartoonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#99000000"));
        mPageInfo = text(1);
        mNetInfo = text(0);
        mTime = text(0);
        mBattery = text(0);
        refreshTime();
    }

    /**
     * Creates a label, adds it to this row and returns it, so the order of calls in the
     * constructor is the order on screen. A positive weight gives a zero width so that the weight
     * alone decides the width. The 4dp side padding is converted to pixels with the screen
     * density.
     */
    private TextView text(float weight) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(10);
        view.setSingleLine();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        addView(view, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setPageInfo(String info) {
        mPageInfo.setText(info);
    }

    public void setNetInfo(String info) {
        mNetInfo.setText(info);
    }

    public void refreshTime() {
        mTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
    }

    /**
     * Gives an integer percent, rounded down: level 37 of scale 50 gives 74%. A scale of zero or
     * less leaves the label empty instead of dividing by zero.
     */
    public void setBattery(int level, int scale) {
        mBattery.setText(scale > 0 ? level * 100 / scale + "%" : "");
    }
}
