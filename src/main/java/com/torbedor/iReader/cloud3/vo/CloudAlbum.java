/*
 * A cloud album record exposing its name and id, with a file path made of the book directory
 * followed directly by the album id.
 */
package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.app.PATH;

import u5.CloudItem;

public class CloudAlbum extends CloudItem {
    public String albumId;
    public String albumName;
    public String author;
    public int type;
    public int flagAsset;
    public long downloadTime;

    @Override
    public String getBookName() {
        return albumName;
    }

    @Override
    public String getBookId() {
        return albumId;
    }

    @Override
    public String getFilePath() {
        return PATH.getBookDir() + albumId;
    }
}
