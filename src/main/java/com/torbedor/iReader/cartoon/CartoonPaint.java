/*
 * A chapter entry of a cartoon with its id, name, fee type and page count; any non-zero fee type
 * counts as paid.
 */
package com.torbedor.iReader.cartoon;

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
