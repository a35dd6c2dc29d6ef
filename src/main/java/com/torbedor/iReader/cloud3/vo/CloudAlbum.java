package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.app.PATH;

import u5.CloudItem;

/**
 * An album (a book to listen to) of the user's cloud shelf.
 */
public class CloudAlbum extends CloudItem {
    public String albumId;
    public String albumName;
    public String author;
    /** The album's type as the server gives it (26 or 27). */
    public int type;
    /** 1 once the album is on the shelf of this device. */
    public int flagAsset;
    /** The list shows the largest first. */
    public long downloadTime;

    @Override
    public String getBookName() {
        return albumName;
    }

    @Override
    public String getBookId() {
        return albumId;
    }

    /** The album's folder; its chapters are played from the server. */
    @Override
    public String getFilePath() {
        return PATH.getBookDir() + albumId;
    }
}
