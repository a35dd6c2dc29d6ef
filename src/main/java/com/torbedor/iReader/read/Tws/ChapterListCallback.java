/*
 * Passes the result of a chapter list load to a TWSManager, clearing its loading flag in both
 * cases. On error it shows a NULL_PLAYLIST error. On finish it stores the chapter count, counting
 * 0 for a null list, and then starts playback.
 */
package com.torbedor.iReader.read.Tws;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.List;

public class ChapterListCallback implements PluginRely.OnChapterLoadListener {

    private final TWSManager manager;

    public ChapterListCallback(TWSManager manager, String path, int bookId) {
        this.manager = manager;
    }

    @Override
    public void onError(Exception e) {
        TWSManager.setLoadingChaptersOf(manager, false);
        TWSManager.showErrorOf(manager, TWSManager.ErrorCode2.NULL_PLAYLIST);
    }

    @Override
    public void onFinish(int type, int dataSize, String bookName, List chapters) {
        TWSManager.setLoadingChaptersOf(manager, false);
        // The count is stored before playTwsOf runs, so playback sees it.
        TWSManager.setChapterCountOf(manager, chapters == null ? 0 : chapters.size());
        TWSManager.playTwsOf(manager);
    }
}
