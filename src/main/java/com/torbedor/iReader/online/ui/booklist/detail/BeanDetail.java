package com.torbedor.iReader.online.ui.booklist.detail;

import java.util.ArrayList;

/**
 * A book list's detail: its head, its books and the books others added through comments.
 */
public class BeanDetail {
    public BeanUpdate mBeanUpdate = new BeanUpdate();
    public ArrayList<BeanDetailBook> mDetailBookList;
    public ArrayList<BeanDetailBook> mReplenishBookList;
    /** 1 a list of one's own, 2 a request for one. */
    public int mType;
    public String mStatus;
    public String mCreateTime;
    public String mTag = "";
    public String mUserNick;
    public int mFavNum;
    public int mCommentNum;
    public int mLikeNum;
}
