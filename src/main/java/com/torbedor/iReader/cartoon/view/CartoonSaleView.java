/*
 * Fills a page with a purchase panel made of the chapter name and two buttons, one to buy and one
 * to buy in bulk. Each button passes its click to a fee listener. show builds the contents and may
 * be called more than once, since each call clears what the last one added.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import c5.ChapterInfo;

public class CartoonSaleView extends LinearLayout {

    public interface FeeListener {
        void onBuy();

        void onBatchBuy();
    }

    public CartoonSaleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#FFF5F5F5"));
    }

    /**
     * A null info or null name leaves the title empty. The first button's label depends on whether
     * feeType equals 10, and a null info takes the other label. A null listener leaves both
     * buttons in place, but their clicks then do nothing.
     */
    public void show(ChapterInfo info, final FeeListener listener) {
        removeAllViews();
        TextView name = new TextView(getContext());
        name.setTextColor(Color.parseColor("#FF222222"));
        name.setTextSize(16);
        name.setText(info == null || info.chapterName == null ? "" : info.chapterName);
        addView(name);
        addView(button(info != null && info.feeType == 10 ? "购买全本" : "购买本话", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBuy();
                }
            }
        }));
        addView(button("批量购买", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBatchBuy();
                }
            }
        }));
    }

    /**
     * All sizes derive from a 10dp unit in pixels: 10dp padding top and bottom, 30dp at the sides
     * and a 20dp gap above each button. At density 2 these are 20, 60 and 40 pixels.
     */
    private TextView button(String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#FF222222"));
        button.setBackgroundColor(Color.parseColor("#FFFFD43B"));
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(padding * 3, padding, padding * 3, padding);
        button.setOnClickListener(listener);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = padding * 2;
        button.setLayoutParams(params);
        return button;
    }
}
