package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.app.PATH;

import java.util.ArrayList;
import java.util.List;

import u5.CloudItem;

/**
 * The books the user reserved before they go on sale, and the server's tip above them.
 */
public class CloudReserveBean {
    public String mTipMessage;
    public List<ReserveBook> mBookList = new ArrayList<ReserveBook>();

    public static class ReserveBook extends CloudItem {
        public String bookId;
        public String bookName;
        public String author;
        /** The book is on sale now. */
        public boolean onSale;
        /** What the row says of the book's sale, until it is put on the shelf. */
        public String shelfTip;
        public String shelfState;

        @Override
        public String getBookName() {
            return bookName;
        }

        @Override
        public String getBookId() {
            return bookId;
        }

        @Override
        public String getFilePath() {
            return PATH.getBookDir() + bookId;
        }
    }
}
