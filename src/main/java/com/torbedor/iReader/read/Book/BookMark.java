package com.torbedor.iReader.read.Book;

/**
 * 书签（bookmark 表的一行）
 */
public class BookMark {

    public long mID;
    public long mBookID;
    public String mPositon;
    public String mSummary;
    public float mPercent;
    public long mDate;
}
