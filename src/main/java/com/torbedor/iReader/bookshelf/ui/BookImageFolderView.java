package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;

import app.book.BookItem2;
import app.misc.BookShelf;

public class BookImageFolderView extends BookImageView {

    public static int folderHeightCache = -1;
    public static int folderMeasuredHeightCache = -1;

    public BookImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindBook(BookItem2 book) {
        addBook(book);
    }

    // An open folder's cell holds its book as a holder (BookshelfFolderAdapter): its book is the
    // folder's book of that id.
    @Override
    public BookItem2 getBookItem(int index) {
        BookItemHolder holder = getChildHolderAt(index);
        if (getBookCount() == 0 && holder != null) {
            for (BookItem2 book : BookShelf.getInstance().getFolderBooks(holder.folderName)) {
                if (book.id == holder.id) {
                    return book;
                }
            }
        }
        return super.getBookItem(index);
    }
}
