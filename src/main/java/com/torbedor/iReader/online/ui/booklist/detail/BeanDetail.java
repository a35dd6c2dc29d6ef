/*
 * Data holder for one book list's detail: its editable fields in mBeanUpdate, two book lists,
 * type, status, creation time, tag and favourite, comment and like counts.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import java.util.ArrayList;

public class BeanDetail {
    public BeanUpdate mBeanUpdate = new BeanUpdate();
    public ArrayList<BeanDetailBook> mDetailBookList;
    public ArrayList<BeanDetailBook> mReplenishBookList;
    public int mType;
    public String mStatus;
    public String mCreateTime;
    public String mTag = "";
    public int mFavNum;
    public int mCommentNum;
    public int mLikeNum;
}
