package com.torbedor.iReader.bookshelf.bean;

/**
 * 书架上推荐的一个专辑，由服务器给出
 */
public class ShelfAlbum {

    public String id;
    public String title;
    public String url;
}
