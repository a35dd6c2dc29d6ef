package com.torbedor.iReader.history.bean;

/**
 * 阅读记录里的一本书
 */
public class ReadHistoryInfo {
    public int mBookId;
    public String mBookName;
    public String mPicUrl;
    public int mResType;
    public boolean mSelect;
    public String mReadPosition;
    /**
     * 书在书架库里的文件
     */
    public String mFilePath;

    public String getReadPosition() {
        return mReadPosition;
    }
}
