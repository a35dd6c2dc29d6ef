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
    private final Runnable mOnDone;

    public MoveToFolderTask(BaseFAVFragment fragment, String folderName, BookImageView folderView, Runnable onDone) {
        mFragment = fragment;
        mFolderName = folderName;
        mOnDone = onDone;
    }

    @Override
    public void run() {
        ArrayList<String> sourceClasses = new ArrayList<>();
        // Moved books go after the books already in the folder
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
                // Moved back to the shelf (no folder): first on the shelf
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
