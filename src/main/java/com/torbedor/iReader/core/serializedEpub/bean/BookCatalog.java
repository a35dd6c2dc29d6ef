package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A serialized book's catalog: which book, and its type.
 */
public class BookCatalog {
    public int bookId;
    public int bookType;
}
