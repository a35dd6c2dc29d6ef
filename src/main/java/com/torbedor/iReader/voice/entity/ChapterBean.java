/*
 * Mutable record of one chapter for playback: book and chapter ids and names, type, file path,
 * position and duration, with a getter only for the chapter id.
 */
package com.torbedor.iReader.voice.entity;

public class ChapterBean {

    public int mBookId;
    public String mBookName;
    public int mChapterId;
    public String mChapterName;
    public int mType;
    public String mFilePath;
    public int mPosition;
    public int mDuration;
    public String percent;
    public int seekBy;

    public int getChapterId() {
        return mChapterId;
    }
}
