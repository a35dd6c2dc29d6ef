/*
 * Builds a vertical dialog body in code: an optional centered title, a content text view that the
 * caller fills through getContentView, and a row of two equal-width text buttons. setContent sets
 * the title and the two button labels. Clicks on the buttons are forwarded to the ConfirmListener
 * given to setConfirmListener. Until a listener is set, taps on either button do nothing.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class PrivacyDialogView extends LinearLayout {

    /**
     * Callback for the two buttons: onCancel fires for the left button and onConfirm for the right
     * one.
     */
    public interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }

    private TextView mTitle;
    private TextView mContent;
    private TextView mCancel;
    private TextView mConfirm;
    private ConfirmListener mConfirmListener;

    public PrivacyDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The same value is used for the outer padding and for the gap above the button row.
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, padding);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContent = new TextView(context);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, padding, 0, 0);
        mCancel = new TextView(context);
        mCancel.setGravity(Gravity.CENTER);
        mConfirm = new TextView(context);
        mConfirm.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 splits the row evenly between the two buttons, whatever the length
        // of their labels.
        buttons.addView(mCancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mConfirm, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or replaced after
                // construction.
                if (mConfirmListener != null) {
                    mConfirmListener.onCancel();
                }
            }
        });
        mConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm();
                }
            }
        });
    }

    public void setContent(String title, String cancel, String confirm) {
        mTitle.setText(title);
        // A null or empty title hides the title view with GONE, so it takes no space above the
        // content.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        mCancel.setText(cancel);
        mConfirm.setText(confirm);
    }

    /**
     * No text is set on the content view here; callers set its text directly on the returned view.
     */
    public TextView getContentView() {
        return mContent;
    }

    public void setConfirmListener(ConfirmListener listener) {
        mConfirmListener = listener;
    }
}
