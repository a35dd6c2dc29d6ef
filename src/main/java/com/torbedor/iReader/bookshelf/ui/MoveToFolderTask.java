package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Map;

public class MoveToFolderTask implements Runnable {

    private final BaseFAVFragment mFragment;
    private final String mFolderName;
    private final BookImageView mFolderView;
    private final Runnable mOnDone;

    public MoveToFolderTask(BaseFAVFragment fragment, String folderName, BookImageView folderView, Runnable onDone) {
        mFragment = fragment;
        mFolderName = folderName;
        mFolderView = folderView;
        mOnDone = onDone;
    }

    @Override
    public void run() {
        ArrayList<String> sourceClasses = new ArrayList<>();
        // 移进来的书排在文件夹里已有的书之后
        Cursor folderBooks = DBAdapter.getInstance().queryShelfItemBooks(mFolderName, null, null);
        int order = 1000000 + (folderBooks == null ? 0 : folderBooks.getCount());
        Util.close(folderBooks);
        for (Map.Entry<Long, BookItemHolder> entry : ShelfEditManager.getInstance().getSelectedBooks().entrySet()) {
            long bookId = entry.getKey();
            String sourceClass = DBAdapter.getInstance().queryShelfItemClassById(bookId);
            if (sourceClass != null && !sourceClass.equals(mFolderName) && !DBAdapter.isFolderTypeBookShelf(sourceClass)
                    && !sourceClasses.contains(sourceClass)) {
                sourceClasses.add(sourceClass);
            }
            BookItemHolder holder = entry.getValue();
            if (holder != null) {
                holder.folderName = mFolderName;
            }
            DBAdapter.getInstance().updateBookClass(bookId, mFolderName);
            if (DBAdapter.isFolderTypeBookShelf(mFolderName)) {
                // 移回书架（无分类）：排到书架最前
                DBAdapter.getInstance().updateShelfItemAll(bookId, DBAdapter.CLASS_SHELF, -1, DBAdapter.getInstance().queryFirstOrder() - 1, 1);
            } else {
                DBAdapter.getInstance().updateShelfItemAll(bookId, mFolderName, order, -1, 3);
                order++;
            }
        }
        DBAdapter.getInstance().deleteFolderIfIsEmpty(sourceClasses);
        if (mOnDone != null && mFragment.getHandler() != null) {
            mFragment.getHandler().post(mOnDone);
        }
    }
}
