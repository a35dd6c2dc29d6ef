/*
 * Plain mutable record of one book: its file, metadata, reading progress, and download and chapter
 * state. Callers read and write the public fields directly, and two small checks interpret status
 * fields.
 */
package com.torbedor.iReader.read.Book;

public class BookItem {

    /**
     * Starts at -1, so -1 marks an item whose ID was never assigned.
     */
    public long mID = -1;
    public String mFile;
    public String mName;
    public int mType;
    public String mCoverPath;
    public String mAuthor;
    public int mBookID;
    public String mReadPosition;
    public String mReadPercent;
    public long mReadTime;
    public String mClass;
    public int mDownStatus;
    public int mDownTotalSize;
    public int mAutoOrder;
    public int mBookOverStatus;
    public int mBookSrc;
    public int mCurChapIndex;
    public String mCurChapName;
    public int mHasRead;
    public int mResourceType;
    public int mResourceId;
    public String mDownUrl;
    public int mNewChapCount;
    public int mChapterCount;
    public boolean mShelfHide;

    public BookItem() {
    }

    public BookItem(String file) {
        mFile = file;
    }

    /**
     * Only mBookOverStatus 1 counts as ended; every other value, including the default 0, does
     * not.
     */
    public boolean isEnd() {
        return mBookOverStatus == 1;
    }

    /**
     * Any positive mResourceId counts; the default 0 does not.
     */
    public boolean isMagazine() {
        return mResourceId > 0;
    }
}
