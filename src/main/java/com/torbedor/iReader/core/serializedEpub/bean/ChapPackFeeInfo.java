package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A pack of a serialized book's chapters to download: the book, where from, and the chapters
 * from startIndex to endIndex (-1: to the last).
 */
public class ChapPackFeeInfo {
    public String bookName;
    public int bookId;
    public String downloadURL;
    public int startIndex;
    public int endIndex;
}
