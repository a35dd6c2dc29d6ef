/*
 * A cloud notebook record in which bookId serves as both the notepad id and the book id. Its
 * version is always 1 and its download token always empty.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.app.PATH;

import u5.CloudItem;

public class CloudNotebookBean extends CloudItem {
    public String bookId;
    public String name;
    public int noteCount;
    public long updateTime;
    public String downloadUrl;
    public int mDownStatus;

    public int getVersion() {
        return 1;
    }

    public String getNotepadId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getBookName() {
        return name;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    /**
     * The notebook name becomes the file name, so "Reading" maps to the book directory plus
     * "Reading_notes.txt".
     */
    @Override
    public String getFilePath() {
        return PATH.getBookDir() + name + "_notes.txt";
    }

    public String getDownloadURL() {
        return downloadUrl;
    }

    public String getDownToken() {
        return "";
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
