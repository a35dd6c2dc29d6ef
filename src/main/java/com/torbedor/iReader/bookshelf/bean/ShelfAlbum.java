/*
 * A plain record of a shelf album's id, title and url.
 */
package com.torbedor.iReader.bookshelf.bean;

public class ShelfAlbum {

    public String id;
    public String title;
    public String url;
}
