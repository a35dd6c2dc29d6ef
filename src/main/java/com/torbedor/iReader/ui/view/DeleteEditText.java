/*
 * Compound input made of a row and a one-pixel divider below it. The row holds a single-line
 * EditText, a "×" clear control and an action button. The clear control, the button and the
 * divider start hidden, and callers show them through the setters. The clear control follows the
 * text only after setTextChangedListener installs its watcher. Most text methods forward directly
 * to the inner EditText.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class DeleteEditText extends LinearLayout {
    private EditText mEditText;
    private TextView mDelete;
    private TextView mButton;
    private View mDivider;
    /**
     * When false, the watcher keeps the clear control hidden whatever the text is.
     */
    private boolean mEnableDelete = true;

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setSingleLine();
        // Zero width with weight 1 gives the field all the width left after the clear control and
        // the button.
        row.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDelete = new TextView(context);
        mDelete.setText("×");
        mDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mDelete.setPadding(Util.dipToPixel2(8), 0, Util.dipToPixel2(8), 0);
        mDelete.setVisibility(GONE);
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged with empty text, which hides the control once
                // the watcher is installed.
                mEditText.setText("");
            }
        });
        row.addView(mDelete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mButton = new TextView(context);
        mButton.setText("获取验证码");
        mButton.setVisibility(GONE);
        // The button starts disabled as well as hidden; setBtEnabled and setBtVisible turn it on.
        mButton.setEnabled(false);
        row.addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mDivider = new View(context);
        // Black at alpha 0x1A, which is about 10 percent opacity.
        mDivider.setBackgroundColor(Color.parseColor("#1A000000"));
        mDivider.setVisibility(GONE);
        // A height of 1 is in pixels, so the divider stays one pixel thick on every screen
        // density.
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public String getTextString() {
        return getText();
    }

    public int getTextLength() {
        return mEditText.length();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setSelection(int index) {
        mEditText.setSelection(index);
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    public void setMaxLength(int length) {
        Util.limitInputLength(mEditText, length);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void setTextFoucsChangedListener(OnFocusChangeListener listener) {
        mEditText.setOnFocusChangeListener(listener);
    }

    /**
     * Adds a new watcher on every call, so it should be called once. Without it, the clear control
     * never appears.
     */
    public void setTextChangedListener() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visible only when deletion is enabled and the text is non-empty.
                mDelete.setVisibility(mEnableDelete && s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    /**
     * Disabling hides the control at once; enabling shows it only at the next text change.
     */
    public void setEnabelDelete(boolean enable) {
        mEnableDelete = enable;
        if (!enable) {
            mDelete.setVisibility(GONE);
        }
    }

    public void setDividerEnabled(boolean enabled) {
        mDivider.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setBtVisible(int visibility) {
        mButton.setVisibility(visibility);
    }

    public void setBtEnabled(boolean enabled) {
        mButton.setEnabled(enabled);
    }

    public void setBtOnClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void setCodeText(String text) {
        mButton.setText(text);
    }
}
