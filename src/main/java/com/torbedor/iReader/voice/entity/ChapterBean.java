package com.torbedor.iReader.voice.entity;

/**
 * 有声书的一章
 */
public class ChapterBean {

    public int mBookId;
    public String mBookName;
    public int mChapterId;
    public String mChapterName;
    public int mType;
    public String mFilePath;
    /**
     * 播放位置和时长，毫秒
     */
    public int mPosition;
    public int mDuration;
    /**
     * 播放进度的百分比文字
     */
    public String percent;
    /**
     * 最近一次拖动的距离，毫秒，向回拖为负
     */
    public int seekBy;

    public int getChapterId() {
        return mChapterId;
    }
}
