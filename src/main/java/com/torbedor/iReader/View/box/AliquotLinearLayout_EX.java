/*
 * Horizontal row of equal-width text tabs built from MenuItem entries. initItems rebuilds the row
 * and marks the tab at the selected index. Each tab's click sends a ModuleEvent carrying that
 * item's id to the listener set through setListener_Module.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

import j4.ModuleEvent;
import ra.ModuleListener;

public class AliquotLinearLayout_EX extends LinearLayout {

    private ModuleListener mListener;

    public AliquotLinearLayout_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void initItems(ArrayList<MenuItem> items, int selected, boolean showIcon) {
        // Clearing first means each call replaces the tabs rather than appending to them.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final MenuItem item = items.get(i);
            TextView view = new TextView(getContext());
            view.setText(item.mName);
            view.setGravity(Gravity.CENTER);
            // mVISIBLE is passed straight through as a View visibility value, so a GONE item is
            // hidden and its weight slot collapses.
            view.setVisibility(item.mVISIBLE);
            // Only the tab at index selected is marked; an index outside the list, such as -1,
            // leaves every tab unselected.
            view.setSelected(i == selected);
            if (showIcon && item.mImageId != 0) {
                // The icon sits above the text, and only when icons are wanted and the item has a
                // non-zero resource id.
                view.setCompoundDrawablesWithIntrinsicBounds(0, item.mImageId, 0, 0);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so it may be set before or
                    // after initItems.
                    if (mListener != null) {
                        mListener.onItemClick(v, new ModuleEvent(item.mId));
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly among the visible tabs.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setListener_Module(ModuleListener listener) {
        mListener = listener;
    }
}
