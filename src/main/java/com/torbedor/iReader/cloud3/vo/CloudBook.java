package com.torbedor.iReader.cloud3.vo;

import chapfee.ChapFeeChecker;
import u5.CloudItem;

/**
 * A book of the user's cloud shelf.
 */
public class CloudBook extends CloudItem {
    public int mBookId;
    public String mBookName;
    public String mAuthor;
    /** The book's type as the server gives it; 0 for a book the user has not bought. */
    public int mResType;
    /** As DOWNLOAD_INFO's status: 4 once the file is here, 1 while it downloads. */
    public int mDownStatus;
    public String mFilePath;
    /** 1 once the book is on the shelf of this device. */
    public int mIsAsset;
    /** The list shows the largest first. */
    public long mUpdateTime;

    @Override
    public String getBookName() {
        return mBookName;
    }

    @Override
    public String getBookId() {
        return String.valueOf(mBookId);
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    /** An epub the server serves chapter by chapter. */
    public boolean isEpubSerial() {
        return ChapFeeChecker.isSerialBook(mBookId);
    }
}
