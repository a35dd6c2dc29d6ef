/*
 * Builds a horizontal top bar with a select button on the left and a done button on the right,
 * separated by a flexible spacer. Both buttons share one click listener and are told apart by tags
 * 1 and 2; setSelectText lets the caller relabel the select button.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

public class CloudTopEditLayout extends LinearLayout {

    private final TextView mSelectButton;
    private final TextView mDoneButton;

    public CloudTopEditLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSelectButton = addText(context, context.getString(R.string.public_select_all), 1);
        View space = new View(context);
        // The spacer takes all leftover width through weight 1, pushing the done button to the far
        // right edge.
        addView(space, new LayoutParams(0, 1, 1));
        mDoneButton = addText(context, "完成", 2);
    }

    private TextView addText(Context context, String text, int tag) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.setTextColor(0xFF222222);
        int padding = Util.dipToPixel2(16);
        // Horizontal padding of 16 dp widens the touch area around the wrap-content text, and
        // MATCH_PARENT gives each button the full bar height.
        view.setPadding(padding, 0, padding, 0);
        view.setTag(tag);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setTopClickListener(View.OnClickListener listener) {
        mSelectButton.setOnClickListener(listener);
        mDoneButton.setOnClickListener(listener);
    }

    public void setSelectText(String text) {
        mSelectButton.setText(text);
    }
}
