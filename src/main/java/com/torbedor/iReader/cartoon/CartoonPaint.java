package com.torbedor.iReader.cartoon;

/**
 * 漫画目录里的一话：属于哪部漫画、第几话、话名、要不要付费、有多少页
 */
public class CartoonPaint {

    public String mCartoonId;
    public int mPaintId;
    public String mPaintName;
    public int mFeeType;
    public int mPageCount;

    public CartoonPaint(String cartoonId, int paintId, String paintName, int feeType, int pageCount) {
        mCartoonId = cartoonId;
        mPaintId = paintId;
        mPaintName = paintName;
        mFeeType = feeType;
        mPageCount = pageCount;
    }

    public boolean isFee() {
        return mFeeType != 0;
    }
}
