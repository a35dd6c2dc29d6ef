package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Plain data for a chapter pack: book, download URL, index range, asset info.
 */
public class ChapPackFeeInfo {
    public String bookName;
    public int bookId;
    public String downloadURL;
    public int startIndex;
    public int endIndex;
    public String assetInfo;
}
