/*
 * A snapshot of the book being read aloud: id, file path, read position, chapter index and name,
 * online flag and cover path. All are set once in the constructor and read only through getters.
 * UtilTools turns it into JSON for storage and rebuilds it from that JSON.
 */
package com.torbedor.iReader.read.TtsNew.bean;

public class TTSSaveBean {

    private int mBookId;
    private String mFilePath;
    private String mReadPosition;
    private int mChapIndex;
    private String mChapName;
    private boolean mOnline;
    private String mCoverPath;

    public TTSSaveBean(int bookId, String filePath, String readPosition, int chapIndex, String chapName, boolean online, String coverPath) {
        mBookId = bookId;
        mFilePath = filePath;
        mReadPosition = readPosition;
        mChapIndex = chapIndex;
        mChapName = chapName;
        mOnline = online;
        mCoverPath = coverPath;
    }

    public int getBookId() {
        return mBookId;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getReadPosition() {
        return mReadPosition;
    }

    public int getChapIndex() {
        return mChapIndex;
    }

    public String getChapName() {
        return mChapName;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public String getCoverPath() {
        return mCoverPath;
    }
}
