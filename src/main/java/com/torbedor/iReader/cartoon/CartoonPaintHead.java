package com.torbedor.iReader.cartoon;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 一话的头信息：属于哪部漫画、第几话、话名、打开和阅读的方式（条漫竖着连着看）以及它的各页
 */
public class CartoonPaintHead {

    public String mBookId;
    public String mBookName;
    public int mChapID;
    public String mChapName;
    /**
     * 服务器建议的打开方式（0 按页翻，1 上下滚动）
     */
    public int mOpenType;
    /**
     * 阅读方式：0 竖屏，1 横屏
     */
    public int mReadType;
    public boolean mCartoonLine;
    public int mFeeType;
    public List<PageInfo> mPages = new ArrayList<>();

    public int getPageSize() {
        return mPages == null ? 0 : mPages.size();
    }

    public boolean isCartoonLine() {
        return mCartoonLine;
    }

    /**
     * 第 index 页（从 0 数），没有时为 null
     */
    public PageInfo getPage(int index) {
        return mPages == null || index < 0 || index >= mPages.size() ? null : mPages.get(index);
    }

    /**
     * 一页：第几页（从 1 数；Integer.MIN_VALUE 和 MAX_VALUE 是首尾的标记页）、图的地址和大小、
     * 这页的弹幕数，下载好的图在 bitmap 里
     */
    public static class PageInfo {
        public int pageIndex;
        public CartoonPaintHead paintHead;
        public String url;
        public int width;
        public int height;
        public int danmuCount;
        /**
         * 要付费才能看的话只有这一页：付费页
         */
        public boolean feePage;
        public Bitmap bitmap;

        public PageInfo(CartoonPaintHead paintHead, int pageIndex, String url) {
            this.paintHead = paintHead;
            this.pageIndex = pageIndex;
            this.url = url;
        }

        public int getDanmuCount() {
            return danmuCount;
        }

        public boolean isMark() {
            return pageIndex == Integer.MIN_VALUE || pageIndex == Integer.MAX_VALUE;
        }

        /**
         * 放掉已下载的图（滑远了的页）
         */
        public void recycle() {
            bitmap = null;
        }
    }
}
