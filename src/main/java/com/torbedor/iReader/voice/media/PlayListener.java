package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * 听书播放器的事件：取章节（付费查询、播放任务）、准备好、进度、状态、播完、出错、缓冲、取消。
 * weight 大的监听先收到
 */
public interface PlayListener {

    int getWeight();

    void setWeight(int weight);

    void loadFeeTasker(ChapterBean chapter);

    void loadFeeTaskerFinish(ChapterBean chapter);

    void loadPlayTasker(int bookId, int chapterId);

    void loadPlayTaskerFinish(ChapterBean chapter, String audioId);

    void onMediaParepared(ChapterBean chapter, int position);

    void onPlayPositionChanged(ChapterBean chapter, int position);

    /** state：0 停止，1 准备，2 缓冲，3 播放，4 暂停 */
    void onPlayerStateChanged(ChapterBean chapter, String audioId, int state);

    void onCompletion(ChapterBean chapter);

    void onMediaError(int what, int extra, Exception exception);

    void onBufferingProgressChanged(ChapterBean chapter, int percent);

    void cancel(int bookId, int chapterId);
}
