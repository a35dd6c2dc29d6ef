/*
 * GridView base that records in mTouchPosition which item lies under the finger at each
 * touch-down, before normal dispatch. The value is INVALID_POSITION when no item is there, and it
 * stays fixed for the rest of the gesture because only ACTION_DOWN updates it.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public abstract class AbsViewGridBookShelf extends GridView {

    public boolean mIsEditStatus;
    public int mTouchPosition = INVALID_POSITION;

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }
}
