/*
 * Callback contract for chapter audio playback: a settable weight plus notifications for the fee
 * and play loading steps, media preparation, position and buffering updates, state changes,
 * completion, errors and cancellation. Most events carry a ChapterBean, while loadPlayTasker and
 * cancel take book and chapter ids instead.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public interface PlayListener {

    int getWeight();

    void setWeight(int weight);

    void loadFeeTasker(ChapterBean chapter);

    void loadFeeTaskerFinish(ChapterBean chapter);

    void loadPlayTasker(int bookId, int chapterId);

    void loadPlayTaskerFinish(ChapterBean chapter, String audioId);

    void onMediaParepared(ChapterBean chapter, int position);

    void onPlayPositionChanged(ChapterBean chapter, int position);

    void onPlayerStateChanged(ChapterBean chapter, String audioId, int state);

    void onCompletion(ChapterBean chapter);

    void onMediaError(int what, int extra, Exception exception);

    void onBufferingProgressChanged(ChapterBean chapter, int percent);

    void cancel(int bookId, int chapterId);
}
