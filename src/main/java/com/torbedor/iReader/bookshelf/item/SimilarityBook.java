/*
 * A plain record of one similar-book suggestion: id, name, author, cover path, type and list
 * position.
 */
package com.torbedor.iReader.bookshelf.item;

public class SimilarityBook {

    public int bookId;
    public String bookName;
    public String bookAuthor;
    public String bookCoverPath;
    public int bookType;
    public int position;
}
