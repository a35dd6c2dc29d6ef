package com.torbedor.iReader.bookshelf.item;

/**
 * 书架上的一本书，用来找和它相似的书
 */
public class SimilarityBook {

    public int bookId;
    public String bookName;
    public String bookAuthor;
    public String bookCoverPath;
    public int bookType;
    /**
     * 在书架上的第几本（从 0 起）
     */
    public int position;
}
