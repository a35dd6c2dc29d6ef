/*
 * A settings-style row built from XML attributes. It holds a title taking the spare width, a
 * description, a hidden red dot, and a Switch only when android:checkable is true. Clicks go to
 * the listener given to setItemListener. Switch changes go to that same listener only if it also
 * implements OnItemCheckedListener. setChecked changes the switch without notifying, using
 * mSetting as a guard.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class ItemLineView extends LinearLayout {

    public interface OnItemCheckedListener {
        void onCheckedChanged(View v, boolean isChecked);
    }

    private TextView mTitle;
    private TextView mDesc;
    private View mRedPoint;
    private Switch mSwitch;
    private OnItemCheckedListener mCheckedListener;
    /**
     * True only while setChecked is changing the switch, so the change callback can tell
     * code-driven updates from user toggles.
     */
    private boolean mSetting;

    public ItemLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is android:text and index 1 is android:checkable, matching the array order.
        // checkable defaults to false.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.checkable});
        CharSequence title = a.getText(0);
        boolean checkable = a.getBoolean(1, false);
        a.recycle();
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, padding, padding, padding);
        mTitle = new TextView(context);
        mTitle.setText(title);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDesc = new TextView(context);
        addView(mDesc);
        mRedPoint = new View(context);
        GradientDrawable point = new GradientDrawable();
        point.setShape(GradientDrawable.OVAL);
        point.setColor(Color.RED);
        mRedPoint.setBackground(point);
        mRedPoint.setVisibility(GONE);
        int size = Util.dipToPixel2(6);
        addView(mRedPoint, new LayoutParams(size, size));
        // Without the attribute, mSwitch stays null and setChecked does nothing for this row.
        if (checkable) {
            mSwitch = new Switch(context);
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Fires on user toggles only. During setChecked, mSetting is true and the
                    // listener is skipped.
                    if (mCheckedListener != null && !mSetting) {
                        mCheckedListener.onCheckedChanged(ItemLineView.this, isChecked);
                    }
                }
            });
            addView(mSwitch);
        }
    }

    public void setItemListener(OnClickListener listener) {
        setOnClickListener(listener);
        // A plain click listener clears any earlier checked listener, so switch changes go
        // unreported until a listener implementing both interfaces is set.
        mCheckedListener = listener instanceof OnItemCheckedListener ? (OnItemCheckedListener) listener : null;
    }

    public void setDesc(String desc) {
        mDesc.setText(desc);
    }

    public void showRedPoint(boolean show) {
        mRedPoint.setVisibility(show ? VISIBLE : GONE);
    }

    public void clearRedPoint() {
        showRedPoint(false);
    }

    public void setChecked(boolean checked, boolean animate) {
        if (mSwitch != null) {
            mSetting = true;
            mSwitch.setChecked(checked);
            mSetting = false;
            if (!animate) {
                // Skips the thumb animation so the switch shows the new state at once.
                mSwitch.jumpDrawablesToCurrentState();
            }
        }
    }

    public void onThemeChanged(boolean isInit) {
        invalidate();
    }
}
