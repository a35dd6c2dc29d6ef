package com.torbedor.iReader.sign;

/**
 * 书架头部的一条摘要：推荐的书或正在直播的主播
 */
public class DigestData {

    public static class BookShelfRecInfo {
        public String url;
    }

    public static class BookShelfRecStreamer {
        public String roomId;
        public String streamerId;
    }

    public String mID;
    public String mDigest;
    public BookShelfRecInfo mBookShelfRecInfo;
    public BookShelfRecStreamer mBookShelfRecStreamer;
}
