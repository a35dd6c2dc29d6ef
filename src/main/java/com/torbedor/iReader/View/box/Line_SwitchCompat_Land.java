/*
 * Horizontal row with a weighted title TextView and a Switch at its end. A tap anywhere on the row
 * toggles the switch. Each real change of the checked state is forwarded to OnCheckListener with
 * this row as the source, whether it comes from a tap, a toggle or setChecked.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import listener.OnCheckListener;

public class Line_SwitchCompat_Land extends LinearLayout {

    private TextView mTitleView;
    private Switch mSwitch;
    private OnCheckListener mListenerCheck;

    public Line_SwitchCompat_Land(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Zero width with weight 1 lets the title take all leftover space, which pushes the switch
        // to the right edge.
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSwitch = new Switch(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The Switch reports only actual state changes, so setting the state it already has fires
        // nothing.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListenerCheck != null) {
                    mListenerCheck.onCheck(Line_SwitchCompat_Land.this, isChecked);
                }
            }
        });
        // The Switch handles taps on itself; this listener covers taps on the rest of the row.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitch.toggle();
            }
        });
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * The size is in sp, replacing the 14 sp default.
     */
    public void setTextSize(int sp) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setChecked(boolean checked) {
        // Changing the state this way also triggers the OnCheckListener, just as a tap does.
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setListenerCheck(OnCheckListener listener) {
        mListenerCheck = listener;
    }

    public void setSubjectColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setThumbDrawable(Drawable drawable) {
        mSwitch.setThumbDrawable(drawable);
    }

    public void setTrackDrawable(Drawable drawable) {
        mSwitch.setTrackDrawable(drawable);
    }
}
