package com.torbedor.iReader.read.ui;

/**
 * Hears the chapter banner (the chapter's title strip) showing a new chapter.
 */
public interface ChapterBannerCallback {

    void onChapterShown(int chapterNumber);
}
