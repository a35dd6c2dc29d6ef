package com.torbedor.iReader.chapserialbook;

/**
 * 告诉网页加入书架的结果：书号和结果（0 已在书架，1 不在）
 */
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
