package com.torbedor.iReader.cartoon.download;

import android.graphics.Bitmap;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * 一页图下载（或一话下载）的结果：哪部漫画第几话第几页、下到的图，按话下载时带着下载状态
 */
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
