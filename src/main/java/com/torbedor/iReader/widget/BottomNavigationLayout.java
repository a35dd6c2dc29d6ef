/*
 * Builds a horizontal bottom bar in code with four equal-width text cells: a select toggle, a
 * count readout, an import button and a delete button. One shared click listener is attached to
 * the three buttons, which are told apart by their integer tags 1, 2 and 3; the count cell has no
 * tag and gets no listener. Callers update the labels through the setters and enable import and
 * delete themselves.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class BottomNavigationLayout extends LinearLayout {

    private final TextView mLeftButton;
    private final TextView mCountText;
    private final TextView mImportButton;
    private final TextView mDeleteButton;

    public BottomNavigationLayout(Context context) {
        this(context, null);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        mLeftButton = addText(context, "全选", 1);
        mCountText = addText(context, "0", 0);
        mImportButton = addText(context, "导入书架", 2);
        mDeleteButton = addText(context, "删除", 3);
        // Both action buttons start disabled; nothing in this class enables them again.
        mImportButton.setEnabled(false);
        mDeleteButton.setEnabled(false);
    }

    private TextView addText(Context context, String text, int tag) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.setTextColor(0xFF222222);
        // Tag 0 means no tag, which is how the count cell stays untagged while the buttons get 1
        // to 3.
        if (tag != 0) {
            view.setTag(tag);
        }
        // A width of 0 with weight 1 splits the bar evenly, so each of the four cells gets a
        // quarter of the width and a fixed height of 50 dp, in the order they were added.
        addView(view, new LayoutParams(0, Util.dipToPixel2(50), 1));
        return view;
    }

    public void setBottomClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
        mImportButton.setOnClickListener(listener);
        mDeleteButton.setOnClickListener(listener);
    }

    public TextView getLeftButton() {
        return mLeftButton;
    }

    public TextView getImportButton() {
        return mImportButton;
    }

    /**
     * Returns the same view as getImportButton.
     */
    public TextView getAddShelfButton() {
        return mImportButton;
    }

    public TextView getDeleteButton() {
        return mDeleteButton;
    }

    public void setCountText(String text) {
        mCountText.setText(text);
    }

    public void setSelectText(String text) {
        mLeftButton.setText(text);
    }
}
