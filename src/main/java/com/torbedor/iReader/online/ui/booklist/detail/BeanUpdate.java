package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * What the owner of a book list can change: its name and description, whether everybody can see
 * it ("public" or "private") and whether others can add books through comments ("yes" or "no").
 */
public class BeanUpdate {
    public String mId;
    public String mName = "";
    public String mDescription = "";
    public String mIsPublic;
    public String mCanAdd;
    public int mTotalBookCount;
    /** The books others added through comments, in all. */
    public int mTotalRepNum;

    public int getTotalBookCount() {
        return mTotalBookCount;
    }
}
