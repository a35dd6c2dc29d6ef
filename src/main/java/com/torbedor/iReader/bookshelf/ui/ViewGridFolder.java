package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;

import listener.FolderChangeListener;

/**
 * 打开的文件夹里的书格，一个文件夹一页（页的 id 是它在文件夹列表里的位置）。点、长按交给书架，
 * 文件夹里的书变了、文件夹被拖散了也告诉书架
 */
public class ViewGridFolder extends AbsViewGridBookShelf {

    public interface DismissListener {
        void onDismiss(BookItemHolder holder, BookDragView dragView);
    }

    public BookDragView dragImageView;
    /**
     * 盖在书格上的书籍详情封面，没有时为 null
     */
    public View coverView;

    private String mFolderName;
    private BaseFAVFragment mFragment;
    private FolderChangeListener mFolderChangeListener;
    private DismissListener mDismissListener;
    private ShelfItemClickListener mClickItemListener;
    private ShelfItemLongClickListener mLongClickListener;
    private boolean mEditable;

    public ViewGridFolder(Context context) {
        this(context, null);
    }

    public ViewGridFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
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
     * 文件夹改名后，书变了的通知按新名字发
     */
    public void renameFolder(String folderName) {
        mFolderName = folderName;
        if (mFolderChangeListener != null) {
            mFolderChangeListener.onChangeFolder(folderName);
        }
    }

    public void setBaseFragment(BaseFAVFragment fragment) {
        mFragment = fragment;
    }

    public void setFolderChangeListener(FolderChangeListener listener) {
        mFolderChangeListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    public void setClickItemListener(ShelfItemClickListener listener) {
        mClickItemListener = listener;
    }

    public void setLongClickListener(ShelfItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(boolean editable) {
        mIsEditStatus = editable;
        if (mEditable != editable) {
            mEditable = editable;
            invalidateViews();
        }
    }

    /**
     * 书被拖出文件夹：交给书架收起文件夹并把书放到书格上
     */
    public void dismissWithDrag(BookItemHolder holder, BookDragView dragView) {
        dragImageView = dragView;
        if (mDismissListener != null) {
            mDismissListener.onDismiss(holder, dragView);
        }
    }
}
