/*
 * Flow layout that places visible children left to right and wraps to a new row when the next
 * child would pass the available width, with configurable gaps and an optional row limit.
 * onMeasure and onLayout apply the same wrap rule, so the rows counted for the height match the
 * rows placed. Children after the last allowed row get an empty frame.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TagViewGroup extends ViewGroup {

    /**
     * Row limit; the default leaves the number of rows unbounded.
     */
    private int maxLine = Integer.MAX_VALUE;
    private int horizontalSpacing;
    private int verticalSpacing;

    public TagViewGroup(Context context) {
        super(context);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        requestLayout();
    }

    public void setSpacing(int horizontal, int vertical) {
        horizontalSpacing = horizontal;
        verticalSpacing = vertical;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width constraint, every child goes on one row.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            available = Integer.MAX_VALUE;
        }
        int line = 1;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A child never wraps when it is first on its row, so a child wider than the row still
            // gets a row to itself. Example: available 100, spacing 10, widths 40, 40, 30. The row
            // grows to 40, then to 90, and 90 + 10 + 30 = 130 starts a second row.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + w > available) {
                // At the row limit, measuring stops: later children are not measured in this pass
                // and add no height.
                if (line >= maxLine) {
                    break;
                }
                height += lineHeight + verticalSpacing;
                line++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            maxWidth = Math.max(maxWidth, lineWidth);
        }
        // Adds the height of the last row, because the loop only adds a row's height when it
        // wraps.
        height += lineHeight;
        // An exact width spec is kept as given; otherwise the width is the widest row plus
        // padding.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : maxWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int line = 1;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap test as onMeasure. Here x already includes the gap after the previous
            // child, so x - paddingLeft + w equals lineWidth + spacing + w there.
            if (x > getPaddingLeft() && x - getPaddingLeft() + w > available) {
                line++;
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            // Children past the row limit get a zero-size frame at the origin, so they take no
            // visible space.
            if (line > maxLine) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
