package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A pack of a serialized book's chapters to download: the book, where from, the chapters from
 * startIndex to endIndex (-1: to the last), and the chapters the user owns.
 */
public class ChapPackFeeInfo {
    public String bookName;
    public int bookId;
    public String downloadURL;
    public int startIndex;
    public int endIndex;
    /** The chapters the user owns: comma-separated "begin-end" ranges, counted from 1. */
    public String assetInfo;
}
