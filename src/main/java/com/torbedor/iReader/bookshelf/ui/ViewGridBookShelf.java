/*
 * The main shelf grid sends clicks and long clicks on BookImageView cells to shelf listeners, and
 * a long press can start a drag. During a drag, addDragView snapshots the pressed cell into a
 * BookDragView that is not a child. onTouchEvent then moves it under the finger and dispatchDraw
 * paints it over the grid. Letting go over another cell moves the BookShelf entry and calls the
 * refresh listener. longPressPosition links these steps, so the long click must set it before
 * addDragView runs.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import app.misc.BookShelf;
import shelfaction.ShelfActionListener;
import v7.ShelfRefreshListener;

public class ViewGridBookShelf extends AbsViewGridBookShelf {

    /**
     * applyTheme chooses between these bottom paddings; the default theme gets the smaller one.
     */
    public static final int PADDING_BOTTOM_DEFAULT_THEME = Util.dipToPixel2(60);
    public static final int PADDING_BOTTOM_OTHER_THEME = Util.dipToPixel2(80);

    public interface DrawCompleteListener {
        void onDrawComplete();
    }

    /**
     * Non-null only while a drag is under way; onTouchEvent checks it to take over all touches.
     */
    public BookDragView dragImageView;
    public View coverView;
    public boolean folderDismissing;
    /**
     * -1 means no long press is active; resetTouchState sets it back to -1.
     */
    public int longPressPosition = -1;

    private DrawCompleteListener mDrawCompleteListener;
    private ShelfItemClickListener mItemClickListener;
    private ShelfItemLongClickListener mItemLongClickListener;
    private ShelfRefreshListener mRefreshListener;
    private boolean mEditable;

    public ViewGridBookShelf(Context context) {
        super(context, null);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only BookImageView cells reach the shelf listener; the first argument is 0x00
                // here and 0x01 in ViewGridFolder.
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
                // Stored before the callback, so a listener that starts a drag at once finds the
                // cell. Returning true keeps a click from following the long press.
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
        mRefreshListener = listener;
    }

    public void setHeadParent(ViewShelfHeadParent headParent) {
    }

    public void setScrollOffset(int offset) {
    }

    public int getHeaderHeight() {
        return getPaddingTop();
    }

    public void setEditable(boolean editable) {
        // The inherited edit flag is set on every call, but cells are rebuilt only when the value
        // changes.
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
        // With no child, as on an empty shelf, the grid counts as being at the top.
        return first == null || first.getTop() >= getPaddingTop();
    }

    public BookImageView getFolderView(String folderName) {
        if (folderName == null) {
            return null;
        }
        // Only attached children are searched, so a folder scrolled out of view gives null.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BookImageView && ((BookImageView) child).isFolder
                    && folderName.equals(((BookImageView) child).getFolderName())) {
                return (BookImageView) child;
            }
        }
        return null;
    }

    // The long-pressed cover is lifted into the drag view, which follows the finger; let go over
    // another place, the book moves there and the shelf is read again in its new order.
    public void addDragView(BookItemHolder holder, BookDragView dragView) {
        // Turns an adapter position into a child index: a long press at 7 with 4 as the first
        // visible position gives child 3.
        View lifted = getChildAt(longPressPosition - getFirstVisiblePosition());
        // A cell that is missing or has no width gives no drag; createBitmap throws on a zero
        // width.
        if (lifted == null || lifted.getWidth() <= 0) {
            return;
        }
        Bitmap cover = Bitmap.createBitmap(lifted.getWidth(), lifted.getHeight(), Bitmap.Config.ARGB_8888);
        lifted.draw(new Canvas(cover));
        dragView.setImageBitmap(cover);
        dragView.layout(0, 0, lifted.getWidth(), lifted.getHeight());
        dragView.setX(lifted.getLeft());
        dragView.setY(lifted.getTop());
        dragImageView = dragView;
        // Keeps ancestors from taking the following moves as their own scroll.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragImageView == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Centres the drag view on the finger; dragged records that the finger has actually
            // moved.
            dragImageView.setX(ev.getX() - dragImageView.getWidth() / 2f);
            dragImageView.setY(ev.getY() - dragImageView.getHeight() / 2f);
            dragImageView.dragged = true;
            invalidate();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            // The entry moves only on ACTION_UP after real movement, over a valid cell other than
            // the start. CANCEL, or a drop back in place, just ends the drag.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragImageView.dragged && target != INVALID_POSITION
                    && target != longPressPosition) {
                BookShelf.getInstance().moveEntry(longPressPosition, target);
                mRefreshListener.onRefresh();
            }
            hideDragView();
            resetTouchState();
        }
        // Every touch is consumed while dragging, so the grid neither scrolls nor clicks.
        return true;
    }

    public void hideDragView() {
        if (dragImageView != null) {
            dragImageView.setVisibility(View.GONE);
            dragImageView = null;
            invalidate();
        }
    }

    public void resetTouchState() {
        longPressPosition = -1;
    }

    public void resetLayout() {
        // AUTO_FIT lets the grid count its columns again from its width on the next layout.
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
        if (dragImageView != null) {
            canvas.save();
            canvas.translate(dragImageView.getX(), dragImageView.getY());
            dragImageView.draw(canvas);
            canvas.restore();
        }
        // Fires after every draw that has children, not just the first one.
        if (mDrawCompleteListener != null && getChildCount() > 0) {
            mDrawCompleteListener.onDrawComplete();
        }
    }
}
