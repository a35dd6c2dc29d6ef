/*
 * Builds a bottom-aligned grid menu from MenuItem entries, one equal-width text cell per visible
 * item. Column count, items and listener are only stored by their setters and read in build, so
 * they must be set before build. A tap closes the window and then reports the item and its cell to
 * IWindowMenu; a long press reports without closing.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

public class WindowMenu extends AbsWindow {

    /**
     * Column count used as a divisor in build, so zero would throw ArithmeticException there.
     */
    private int mCol = 4;
    private ArrayList<MenuItem> mMenus = new ArrayList<>();
    private IWindowMenu mListener;

    public WindowMenu(Context context) {
        super(context);
    }

    public void setCol(int col) {
        mCol = col;
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        // A null list becomes an empty one, so the loop in build never meets null.
        mMenus = menus == null ? new ArrayList<MenuItem>() : menus;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        mListener = listener;
    }

    @Override
    public void build(int type) {
        super.build(type);
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(mCol);
        grid.setBackgroundColor(0xFFFFFFFF);
        // Each cell takes an equal share of the full display width, e.g. 1080 px over 4 columns
        // gives 270 px; integer division drops any remainder.
        int cellWidth = getResources().getDisplayMetrics().widthPixels / mCol;
        for (final MenuItem item : mMenus) {
            // Any value other than View.VISIBLE, including INVISIBLE, gets no cell at all, so
            // later cells move up into its slot.
            if (item.mVISIBLE != View.VISIBLE) {
                continue;
            }
            final TextView cell = new TextView(getContext());
            cell.setText(item.mName);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            cell.setTextColor(0xFF222222);
            cell.setPadding(0, Util.dipToPixel2(16), 0, Util.dipToPixel2(16));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close runs first, so the listener acts after the menu is dismissed.
                    close();
                    if (mListener != null) {
                        mListener.onClickItem(item, cell);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        mListener.onLongClickItem(item, cell);
                    }
                    // Returning true consumes the long press even without a listener, so no click
                    // follows it.
                    return true;
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cellWidth;
            grid.addView(cell, params);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(grid, params);
    }
}
