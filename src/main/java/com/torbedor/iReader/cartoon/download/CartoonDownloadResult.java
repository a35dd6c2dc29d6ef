/*
 * One downloaded cartoon page: cartoon id, paint id and page id with its bitmap. mDOWNLOAD_INFO is
 * not set by the constructor and stays null until assigned.
 */
package com.torbedor.iReader.cartoon.download;

import android.graphics.Bitmap;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

public class CartoonDownloadResult {

    public String mCartoonId;
    public int mPaintId;
    public int mPageId;
    public Bitmap mBitmap;
    public DOWNLOAD_INFO mDOWNLOAD_INFO;

    public CartoonDownloadResult(String cartoonId, int paintId, int pageId, Bitmap bitmap) {
        mCartoonId = cartoonId;
        mPaintId = paintId;
        mPageId = pageId;
        mBitmap = bitmap;
    }
}
