package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 书格（书架与文件夹）共用的：是否在编辑状态，最后按下的是哪一格（书封只在被按下的那格上画按下效果）
 */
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
