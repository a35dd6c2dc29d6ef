package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import shelfaction.ShelfActionListener;
import v7.ShelfRefreshListener;

public class ViewGridBookShelf extends AbsViewGridBookShelf {

    public static final int PADDING_BOTTOM_DEFAULT_THEME = Util.dipToPixel2(60);
    public static final int PADDING_BOTTOM_OTHER_THEME = Util.dipToPixel2(80);

    public interface DrawCompleteListener {
        void onDrawComplete();
    }

    public BookDragView dragImageView;
    public View coverView;
    public boolean folderDismissing;
    public int longPressPosition = -1;

    private DrawCompleteListener mDrawCompleteListener;
    private ShelfItemClickListener mItemClickListener;
    private ShelfItemLongClickListener mItemLongClickListener;
    private boolean mEditable;

    public ViewGridBookShelf(Context context) {
        super(context, null);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null && view instanceof BookImageView) {
                    mItemClickListener.onItemClick(0x00, (BookImageView) view);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemLongClickListener == null || !(view instanceof BookImageView)) {
                    return false;
                }
                longPressPosition = position;
                mItemLongClickListener.onItemLongClick(0x00, (BookImageView) view);
                return true;
            }
        });
    }

    public void setDrawCompleteListener(DrawCompleteListener listener) {
        mDrawCompleteListener = listener;
    }

    public void setShelfListener(ShelfActionListener listener) {
    }

    public void setOnShelfItemClickListener(ShelfItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnShelfItemLongClickListener(ShelfItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    public void setRefreshListener(ShelfRefreshListener listener) {
    }

    public void setHeadParent(ViewShelfHeadParent headParent) {
    }

    public void setScrollOffset(int offset) {
    }

    public int getHeaderHeight() {
        return getPaddingTop();
    }

    public void setEditable(boolean editable) {
        mIsEditStatus = editable;
        if (mEditable != editable) {
            mEditable = editable;
            invalidateViews();
        }
    }

    public boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getPaddingTop();
    }

    public BookImageView getFolderView(String folderName) {
        if (folderName == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BookImageView && ((BookImageView) child).isFolder
                    && folderName.equals(((BookImageView) child).getFolderName())) {
                return (BookImageView) child;
            }
        }
        return null;
    }

    public void addDragView(BookItemHolder holder, BookDragView dragView) {
        dragImageView = dragView;
    }

    public void hideDragView() {
        if (dragImageView != null) {
            dragImageView.setVisibility(View.GONE);
            dragImageView = null;
        }
    }

    public void resetTouchState() {
        longPressPosition = -1;
    }

    public void resetLayout() {
        setNumColumns(AUTO_FIT);
        requestLayout();
    }

    public void applyTheme() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                ThemeManager.getInstance().isDefaultTheme() ? PADDING_BOTTOM_DEFAULT_THEME : PADDING_BOTTOM_OTHER_THEME);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDrawCompleteListener != null && getChildCount() > 0) {
            mDrawCompleteListener.onDrawComplete();
        }
    }
}
