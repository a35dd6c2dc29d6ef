package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Plain data holder for a book id and a book type code.
 */
public class BookCatalog {
    public int bookId;
    public int bookType;
}
