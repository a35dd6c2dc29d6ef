/*
 * A chapter header with its list of pages. Each PageInfo points back to its head and may hold a
 * decoded bitmap.
 */
package com.torbedor.iReader.cartoon;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class CartoonPaintHead {

    public String mBookId;
    public String mBookName;
    public int mChapID;
    public String mChapName;
    public int mOpenType;
    public int mReadType;
    public boolean mCartoonLine;
    public int mFeeType;
    public List<PageInfo> mPages = new ArrayList<>();

    public int getPageSize() {
        // Both accessors tolerate a null mPages: the size becomes 0 and getPage returns null.
        // getPage also returns null for an index outside 0..size-1.
        return mPages == null ? 0 : mPages.size();
    }

    public boolean isCartoonLine() {
        return mCartoonLine;
    }

    public PageInfo getPage(int index) {
        return mPages == null || index < 0 || index >= mPages.size() ? null : mPages.get(index);
    }

    public static class PageInfo {
        public int pageIndex;
        public CartoonPaintHead paintHead;
        public String url;
        public int width;
        public int height;
        public int danmuCount;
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

        /**
         * The two extreme int values are treated as mark entries, not as regular page indexes.
         */
        public boolean isMark() {
            return pageIndex == Integer.MIN_VALUE || pageIndex == Integer.MAX_VALUE;
        }

        /**
         * Only drops the reference; the bitmap is not recycled here, so other holders can still
         * use it.
         */
        public void recycle() {
            bitmap = null;
        }
    }
}
