/*
 * Lays out adapter views in a grid with a fixed column count, capped at a maximum number of rows.
 * All children are rebuilt when the adapter is set, when its data changes or when the row cap
 * changes. Columns share the width equally after minimum spacing, each row is as tall as its
 * tallest cell, and clicks go to an AdapterView listener with a null parent.
 */
package com.torbedor.iReader.ui.general;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class LimitGridView extends ViewGroup {

    private BaseAdapter mAdapter;
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * Column count; the setter keeps it at 1 or more, so the divisions and modulo below never see
     * zero.
     */
    private int mFixedLineCount = 1;
    private int mMaxRowCount = Integer.MAX_VALUE;
    private int mMinSpacingX;
    private int mMinSpacingY;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public LimitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridViewMode(int mode) {
    }

    public void setFixedLineCount(int count) {
        mFixedLineCount = Math.max(1, count);
        requestLayout();
    }

    public void setMaxRowCount(int count) {
        mMaxRowCount = count;
        fill();
    }

    public void setMinSpacingX(int spacing) {
        mMinSpacingX = spacing;
        requestLayout();
    }

    public void setMinSpacingY(int spacing) {
        mMinSpacingY = spacing;
        requestLayout();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Moves the observer from the old adapter to the new one, so only the current adapter triggers
     * rebuilds.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    private void fill() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // Long math keeps rows times columns from overflowing an int. For example, 10 items with 2
        // rows of 3 columns give 6 children.
        int count = (int) Math.min((long) mAdapter.getCount(), (long) mMaxRowCount * mFixedLineCount);
        for (int i = 0; i < count; i++) {
            final int position = i;
            // No convertView is passed, so each rebuild asks the adapter for fresh views.
            final View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(null, child, position, mAdapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 340 with spacing 20 and 3 columns gives (340 - 40) / 3 = 100 px per
        // cell. A negative result clamps to 0.
        int cellWidth = Math.max(0, (width - mMinSpacingX * (mFixedLineCount - 1)) / mFixedLineCount);
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row closes at its last column or at the last child, so a short final row still
            // counts. Vertical spacing is added only after height has already built up.
            if (i % mFixedLineCount == mFixedLineCount - 1 || i == getChildCount() - 1) {
                height += rowHeight + (height > 0 ? mMinSpacingY : 0);
                rowHeight = 0;
            }
        }
        // The height spec is not consulted; the measured height is just the sum of the rows.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = Math.max(0, (r - l - mMinSpacingX * (mFixedLineCount - 1)) / mFixedLineCount);
        int top = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = i % mFixedLineCount;
            // In the example above, column 2 starts at 2 * (100 + 20) = 240.
            int left = column * (cellWidth + mMinSpacingX);
            child.layout(left, top, left + cellWidth, top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // The next row starts below this row's tallest cell plus the vertical spacing.
            if (column == mFixedLineCount - 1) {
                top += rowHeight + mMinSpacingY;
                rowHeight = 0;
            }
        }
    }
}
