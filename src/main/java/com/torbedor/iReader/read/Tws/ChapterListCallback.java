package com.torbedor.iReader.read.Tws;

import com.torbedor.iReader.plugin.PluginRely;

import java.util.List;

/**
 * 同步朗读要的听书章节列表加载完：记下章节数并开始播放；加载失败时报播放列表为空
 */
public class ChapterListCallback implements PluginRely.OnChapterLoadListener {

    private final TWSManager manager;
    /** 听书在本地的目录 */
    private final String path;
    private final int bookId;

    public ChapterListCallback(TWSManager manager, String path, int bookId) {
        this.manager = manager;
        this.path = path;
        this.bookId = bookId;
    }

    @Override
    public void onError(Exception e) {
        TWSManager.setLoadingChaptersOf(manager, false);
        TWSManager.showErrorOf(manager, TWSManager.ErrorCode2.NULL_PLAYLIST);
    }

    @Override
    public void onFinish(int type, int dataSize, String bookName, List chapters) {
        TWSManager.setLoadingChaptersOf(manager, false);
        TWSManager.setChapterCountOf(manager, chapters == null ? 0 : chapters.size());
        TWSManager.playTwsOf(manager);
    }
}
