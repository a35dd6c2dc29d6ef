/*
 * A grid for the books in one folder, fixed at three columns. Clicks and long clicks on
 * BookImageView cells go to the listeners set here, with 0x01 as the first argument. The folder
 * name is held here: renameFolder also tells the FolderChangeListener, while setFolderName only
 * stores it.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;

import listener.FolderChangeListener;

public class ViewGridFolder extends AbsViewGridBookShelf {

    public interface DismissListener {
        void onDismiss(BookItemHolder holder, BookDragView dragView);
    }

    public BookDragView dragImageView;
    public View coverView;

    private String mFolderName;
    private FolderChangeListener mFolderChangeListener;
    private ShelfItemClickListener mClickItemListener;
    private ShelfItemLongClickListener mLongClickListener;
    private boolean mEditable;

    public ViewGridFolder(Context context) {
        super(context, null);
        setNumColumns(3);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mClickItemListener != null && view instanceof BookImageView) {
                    mClickItemListener.onItemClick(0x01, (BookImageView) view);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the main grid, no position is recorded here; returning true keeps a click
                // from following the long press.
                if (mLongClickListener == null || !(view instanceof BookImageView)) {
                    return false;
                }
                mLongClickListener.onItemLongClick(0x01, (BookImageView) view);
                return true;
            }
        });
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String folderName) {
        mFolderName = folderName;
    }

    /**
     * Stores the new name, then passes it to the listener; with no listener set, this acts like
     * setFolderName.
     */
    public void renameFolder(String folderName) {
        mFolderName = folderName;
        if (mFolderChangeListener != null) {
            mFolderChangeListener.onChangeFolder(folderName);
        }
    }

    public void setBaseFragment(BaseFAVFragment fragment) {
    }

    public void setFolderChangeListener(FolderChangeListener listener) {
        mFolderChangeListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
    }

    public void setClickItemListener(ShelfItemClickListener listener) {
        mClickItemListener = listener;
    }

    public void setLongClickListener(ShelfItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setEditable(boolean editable) {
        // The inherited edit flag is written on every call, but invalidateViews runs only when the
        // value changes, so repeat calls with the same value redraw nothing.
        mIsEditStatus = editable;
        if (mEditable != editable) {
            mEditable = editable;
            invalidateViews();
        }
    }
}
