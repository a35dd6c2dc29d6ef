/*
 * A cloud book record whose int id is returned as text and whose file path is the stored one.
 * Whether it is a serial book is asked of ChapFeeChecker by that id.
 */
package com.torbedor.iReader.cloud3.vo;

import chapfee.ChapFeeChecker;
import u5.CloudItem;

public class CloudBook extends CloudItem {
    public int mBookId;
    public String mBookName;
    public String mAuthor;
    public int mResType;
    public int mDownStatus;
    public String mFilePath;
    public int mIsAsset;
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

    public boolean isEpubSerial() {
        return ChapFeeChecker.isSerialBook(mBookId);
    }
}
