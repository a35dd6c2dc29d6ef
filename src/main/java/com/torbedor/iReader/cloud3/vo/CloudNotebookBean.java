package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.app.PATH;

import u5.CloudItem;

/**
 * A notebook of the cloud shelf: the notes of one book, which download as a text file to read.
 */
public class CloudNotebookBean extends CloudItem {
    public String bookId;
    public String name;
    public int noteCount;
    public long updateTime;
    public String downloadUrl;
    /** As DOWNLOAD_INFO's status: 4 once the file is here. */
    public int mDownStatus;

    /** The notebook file's format; this app reads version 1. */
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

    @Override
    public String getFilePath() {
        return PATH.getBookDir() + name + "_notes.txt";
    }

    public String getDownloadURL() {
        return downloadUrl;
    }

    /** The download address names the user; a notebook needs no token besides. */
    public String getDownToken() {
        return "";
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
