/*
 * A one-method callback that receives an int chapter number.
 */
package com.torbedor.iReader.read.ui;

public interface ChapterBannerCallback {

    void onChapterShown(int chapterNumber);
}
