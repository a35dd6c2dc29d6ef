/*
 * A horizontal row built in code. It shows a title read from the android:text attribute, then a
 * body that fills the remaining width, then a trailing text button whose label and click handler
 * come from setAccountInfo.
 */
package com.torbedor.iReader.ui.view.mine;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class AccountLineView extends LinearLayout {
    private TextView mBody;
    private TextView mButton;

    public AccountLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android.R.attr.text is requested, so index 0 is that attribute. The TypedArray is
        // recycled as soon as the title has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);
        mBody = new TextView(context);
        mBody.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 makes the body take whatever space the title and button leave.
        addView(mBody, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mButton = new TextView(context);
        addView(mButton);
    }

    public void setAccountInfo(String body, String buttonText, OnClickListener buttonListener) {
        mBody.setText(body);
        mButton.setText(buttonText);
        mButton.setOnClickListener(buttonListener);
    }

    public void onThemeChanged(boolean isInit) {
        invalidate();
    }
}
