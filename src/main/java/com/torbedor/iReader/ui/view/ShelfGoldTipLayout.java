/*
 * Shows a rounded dark pill with one line of white text giving a reading time and a gold amount.
 * setGoldContent writes the text and remembers the gold count. onExpose later reports that count
 * in an exposure event through BEvent.showEvent. For the event to carry the current amount,
 * setGoldContent must run before onExpose.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

public class ShelfGoldTipLayout extends LinearLayout {
    public final TextView mContentView;
    public int mGoldCount;

    public ShelfGoldTipLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6222222);
        background.setCornerRadius(Util.dipToPixel2(16));
        setBackground(background);
        int padding = Util.dipToPixel2(10);
        // Vertical padding is half the horizontal padding.
        setPadding(padding, padding / 2, padding, padding / 2);
        mContentView = new TextView(context);
        mContentView.setTextColor(Color.WHITE);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnTipClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setGoldContent(int readTime, int goldCount) {
        mGoldCount = goldCount;
        // Builds the text as the time, an apostrophe, then a plus and the count: readTime 5 and
        // goldCount 20 give "5' +20".
        mContentView.setText(readTime + "' +" + goldCount);
    }

    public void onExpose() {
        // A new parameter map is built on each call. cli_res_name carries the count stored by the
        // last setGoldContent, or 0 if it was never called.
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "tab_bar");
        params.put("cli_res_type", "gold_tip");
        params.put("cli_res_name", String.valueOf(mGoldCount));
        BEvent.showEvent(params, false, null);
    }
}
