/*
 * Row of per-book flags: each int flag holds 1 for true, and its boolean getter treats any other
 * value, including 0, as false.
 */
package com.torbedor.iReader.freebook.bean;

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
