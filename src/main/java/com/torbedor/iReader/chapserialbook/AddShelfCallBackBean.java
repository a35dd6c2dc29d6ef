/*
 * Carries a book id and an int result as a plain bean; both stay 0 until set, and nothing checks
 * their values.
 */
package com.torbedor.iReader.chapserialbook;

public class AddShelfCallBackBean {
    private int bookId;
    private int result;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
