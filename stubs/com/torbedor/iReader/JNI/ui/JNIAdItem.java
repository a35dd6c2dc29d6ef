// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// an ad that the reader asks the engine to place on a page, and where the engine placed it.
package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

public class JNIAdItem {

    public enum JNIAdItemType {
        AD_ITEM_PAGE_PAGE_END(1),
        AD_ITEM_PAGE_BETWEEN_PAGE(2),
        AD_ITEM_PAGE_CHAPTER_END(3);

        public final int value;

        JNIAdItemType(int value) {
            this.value = value;
        }
    }

    public int adId;
    public int adType;
    public RectF adRect;
}
