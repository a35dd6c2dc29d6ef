/*
 * Builds in code a white panel, top to bottom: a close mark, a title, a description, and a row of
 * two buttons. Text is supplied later through updateTitle and updateDescText. Clicks on the close
 * mark and both buttons go to one DialogButtonListener given through setListener. Clicks do
 * nothing while no listener is set.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DialogButtonListener;

public class BottomDialogContentView extends LinearLayout {

    private final TextView mTitle;
    private final TextView mDesc;
    private final TextView mLeftButton;
    private final TextView mRightButton;
    private final TextView mClose;
    private DialogButtonListener mListener;

    public BottomDialogContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // 20dp is turned into pixels and used as padding on all four sides.
        int padding = Util.dipToPixel2(20);
        setPadding(padding, padding, padding, padding);
        mClose = new TextView(context);
        mClose.setText("×");
        // END gravity puts the close mark at the trailing edge of its full-width row.
        mClose.setGravity(Gravity.END);
        addView(mClose, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mTitle.setTextColor(0xFF222222);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mDesc = new TextView(context);
        mDesc.setTextColor(0xFF666666);
        addView(mDesc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        mLeftButton = new TextView(context);
        mLeftButton.setGravity(Gravity.CENTER);
        mRightButton = new TextView(context);
        mRightButton.setGravity(Gravity.CENTER);
        // Only the right button gets an accent colour; the left one keeps the default text colour.
        mRightButton.setTextColor(0xFFFF6633);
        // Zero width with weight 1 on each button splits the row's width evenly between them. Both
        // are 44dp tall.
        buttons.addView(mLeftButton, new LayoutParams(0, Util.dipToPixel2(44), 1));
        buttons.addView(mRightButton, new LayoutParams(0, Util.dipToPixel2(44), 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Each handler reads mListener at click time, so a later setListener call also covers
        // clicks on views built earlier.
        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickClose(v);
                }
            }
        });
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickLeftBtn(v);
                }
            }
        });
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickRightBtn(v);
                }
            }
        });
    }

    public void updateTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The description and both button labels are set together, so a caller passes all three each
     * time.
     */
    public void updateDescText(String desc, String leftText, String rightText) {
        mDesc.setText(desc);
        mLeftButton.setText(leftText);
        mRightButton.setText(rightText);
    }

    public void setListener(DialogButtonListener listener) {
        mListener = listener;
    }
}
