package com.torbedor.iReader.read.Book;

/**
 * 书架数据库 booklist 表里的一本书
 */
public class BookItem {

    /**
     * booklist 的行号
     */
    public long mID = -1;
    /**
     * 书文件的路径
     */
    public String mFile;
    public String mName;
    public int mType;
    public String mCoverPath;
    public String mAuthor;
    /**
     * 在线书的书号，本地书为 0
     */
    public int mBookID;
    public String mReadPosition;
    public String mReadPercent;
    public long mReadTime;
    /**
     * 所在的书架分类（文件夹）
     */
    public String mClass;
    public int mDownStatus;
    public int mDownTotalSize;
    public int mAutoOrder;
    /**
     * 连载状态，1 为完结
     */
    public int mBookOverStatus;
    /**
     * 书的来源
     */
    public int mBookSrc;
    public int mCurChapIndex;
    public String mCurChapName;
    public int mHasRead;
    public int mResourceType;
    /**
     * 杂志的期号资源
     */
    public int mResourceId;
    public String mDownUrl;
    public int mNewChapCount;
    /**
     * 书的章节数（打开时得知，不存库）
     */
    public int mChapterCount;
    /**
     * 不在书架上显示
     */
    public boolean mShelfHide;

    public BookItem() {
    }

    public BookItem(String file) {
        mFile = file;
    }

    /**
     * 已完结
     */
    public boolean isEnd() {
        return mBookOverStatus == 1;
    }

    public boolean isMagazine() {
        return mResourceId > 0;
    }
}
