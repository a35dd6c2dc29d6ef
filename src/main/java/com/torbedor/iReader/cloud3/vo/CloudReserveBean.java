/*
 * Holds a reservation list: a tip message and the reserved books, each a cloud item with its id,
 * name, author, sale flag and shelf fields.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.app.PATH;

import java.util.ArrayList;
import java.util.List;

import u5.CloudItem;

public class CloudReserveBean {
    public String mTipMessage;
    /**
     * Starts as an empty list, so callers can iterate it without a null check unless it is
     * replaced with null.
     */
    public List<ReserveBook> mBookList = new ArrayList<ReserveBook>();

    public static class ReserveBook extends CloudItem {
        public String bookId;
        public String bookName;
        public String author;
        public boolean onSale;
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
