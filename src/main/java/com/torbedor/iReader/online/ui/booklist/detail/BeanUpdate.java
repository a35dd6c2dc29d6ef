/*
 * Editable attributes of a book list, with string flags and the mTotalBookCount and mTotalRepNum
 * totals. Name and description start empty, not null.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

public class BeanUpdate {
    public String mId;
    public String mName = "";
    public String mDescription = "";
    public String mIsPublic;
    public String mCanAdd;
    public int mTotalBookCount;
    public int mTotalRepNum;

    public int getTotalBookCount() {
        return mTotalBookCount;
    }
}
