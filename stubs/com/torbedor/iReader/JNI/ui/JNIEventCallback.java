// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the calls the engine makes into the reader while it lays out pages (ads, fee pages, idea counts).
package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.controler.PageView;

public interface JNIEventCallback {

    void onDrawPageAdItem(PageView canvas, JNIAdItem adItem);

    JNIHtmlItem onLoadFeeHtml(int spinePos);

    String onLoadInformationIdeaCountEvent(int chapIndex, float fromRel, int chapIndexCur, float paraRelAdjust);

    JNIAdItem onLoadPageAdItem(int chapIndex, int elementReadPos, int pageIndex, int orientation, RectF recPage, RectF recText,
                               int pageAdType, boolean isPageInChapterFirst);

    JNIAdItem[] onLoadPagePatchAdItem(int chapIdx, int elementReadPos, int pageIndex, int orientation, boolean isChapterFirst, boolean isChapterLast);

    void activeAdImageRect(RectF rect);

    JNIHtmlItem onLoadPageAdHtml(int htmlData, int imgWidth, RectF adLayout, RectF chapterLayout, int imgRatio, boolean isFullscreen);

    JNIHtmlItem onLoadPagePatchHtml(int htmlData, int imgWidth, boolean isFullscreen, boolean isForH5);
}
