/*
 * Plain field holder for one bookmark: book ID, position, summary, percentage and date.
 */
package com.torbedor.iReader.read.Book;

public class BookMark {

    public long mID;
    public long mBookID;
    public String mPositon;
    public String mSummary;
    public float mPercent;
    public long mDate;
}
