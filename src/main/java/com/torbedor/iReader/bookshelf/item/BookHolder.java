/*
 * A plain record of one shelf book, with its ids, type, paths, read state and a voice-play flag.
 */
package com.torbedor.iReader.bookshelf.item;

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
    /**
     * Transient, so Java serialization does not keep the playing state.
     */
    public transient boolean mIsPlayingVoice;

    /**
     * Any id at or below 0, including an unset 0, counts as a local book.
     */
    public boolean isLocalBook() {
        return mBookId <= 0;
    }
}
