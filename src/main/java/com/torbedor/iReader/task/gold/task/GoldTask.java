/*
 * A gold task made through a factory that also carries a book id; setListening has an empty body
 * here, so calling it changes nothing.
 */
package com.torbedor.iReader.task.gold.task;

public class GoldTask extends BaseGoldTask {

    private int mBookId;

    private GoldTask(String type) {
        super(type);
    }

    public static GoldTask create(String type) {
        return new GoldTask(type);
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    public int getBookId() {
        return mBookId;
    }

    public void setListening(boolean listening) {
    }
}
