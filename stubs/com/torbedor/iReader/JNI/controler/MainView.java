// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the view the engine draws the current page into. The stand-in lays out no glyphs: it shows
// the current page's text as plain text, and the reader places page ads over it. A touch that
// starts in a side third of the page, where a tap turns the page, goes to the engine rather than to
// what lies over the page, unless it lands on a control that lies wholly in that third.
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MainView extends PageView {

    public final TextView mTextView;

    public MainView(Context context) {
        super(context);
        mTextView = new TextView(context);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showPage(CharSequence text) {
        removeViews(1, getChildCount() - 1);
        mTextView.setText(text);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int third = getWidth() / 3;
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && (x < third || x >= getWidth() - third)
                && !controlAt(this, x, (int) ev.getY(), x < third ? 0 : getWidth() - third, x < third ? third : getWidth());
    }

    // Whether a clickable view that lies wholly between from and to is under (x, y).
    private boolean controlAt(ViewGroup group, int x, int y, int from, int to) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Rect box = new Rect(0, 0, child.getWidth(), child.getHeight());
            offsetDescendantRectToMyCoords(child, box);
            if (child.getVisibility() == VISIBLE && box.contains(x, y) && (child.isClickable() && box.left >= from && box.right <= to
                    || child instanceof ViewGroup && controlAt((ViewGroup) child, x, y, from, to))) {
                return true;
            }
        }
        return false;
    }
}
