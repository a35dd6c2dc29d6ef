/*
 * Implements every PlayListener callback as an empty body, so a subclass overrides only the
 * playback events it needs and inherits no-ops for the rest. The only state is an int weight,
 * stored by setWeight and read back by getWeight; it stays 0 until set. Being abstract, it is used
 * only through subclasses.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public abstract class BufferingEndTrace implements PlayListener {

    private int weight;

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public void loadFeeTasker(ChapterBean chapter) {
    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean chapter) {
    }

    @Override
    public void loadPlayTasker(int bookId, int chapterId) {
    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean chapter, String audioId) {
    }

    @Override
    public void onMediaParepared(ChapterBean chapter, int position) {
    }

    @Override
    public void onPlayPositionChanged(ChapterBean chapter, int position) {
    }

    @Override
    public void onPlayerStateChanged(ChapterBean chapter, String audioId, int state) {
    }

    @Override
    public void onCompletion(ChapterBean chapter) {
    }

    @Override
    public void onMediaError(int what, int extra, Exception exception) {
    }

    @Override
    public void onBufferingProgressChanged(ChapterBean chapter, int percent) {
    }

    @Override
    public void cancel(int bookId, int chapterId) {
    }
}
