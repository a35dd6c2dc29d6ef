package com.torbedor.iReader.bookshelf.item;

/**
 * 书架备份（云书架）里的一本书：书架库里这本书的信息，按原样存进备份、从备份读回
 */
public class BookHolder {
    public int mID;
    public int mBookId;
    public int mBookType;
    public String mBookName;
    public String mAuthor;
    public String mBookPath;
    public String mCoverPath;
    public String mReadPosition;
    public String mReadPercent;
    public int mDownTotalSize;
    public String mClassName;
    public boolean mIsShelfRecommend;
    public transient boolean mIsPlayingVoice;

    /**
     * 本地导入的书（没有书号）
     */
    public boolean isLocalBook() {
        return mBookId <= 0;
    }
}
