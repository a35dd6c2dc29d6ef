/*
 * Plain holder for one reading-history entry; only mReadPosition has a getter, and the other
 * fields are read directly.
 */
package com.torbedor.iReader.history.bean;

public class ReadHistoryInfo {
    public int mBookId;
    public String mBookName;
    public String mPicUrl;
    public int mResType;
    public boolean mSelect;
    public String mReadPosition;
    public String mFilePath;

    public String getReadPosition() {
        return mReadPosition;
    }
}
