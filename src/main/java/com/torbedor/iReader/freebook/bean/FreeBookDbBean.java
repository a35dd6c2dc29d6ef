package com.torbedor.iReader.freebook.bean;

/**
 * A book's free-reading record (table freebook): free book, free with ads (asset), free for a time,
 * each 1 or 0, and when it was stored.
 */
public class FreeBookDbBean {

    public int bookId;
    public int isAsset;
    public int isFreeBook;
    public int isTimeFree;
    public long time;

    public boolean isFreeBook() {
        return isFreeBook == 1;
    }

    public boolean isAsset() {
        return isAsset == 1;
    }

    public boolean isTimeFree() {
        return isTimeFree == 1;
    }
}
