package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The server's answer about reading a fee chapter: what to do (order or download), the price, the
 * chapter to download, the fee page and the chapter's preview text.
 */
public class ReadOrder {

    /**
     * The chapter the order is about.
     */
    public static class DownloadInfo {
        public int bookId;
        public int chapterId;
        public int feeUnit;
        public String chapterPreReadUrl;
    }

    public String action;
    public ChargingInfo chargingInfo;
    public DownloadInfo downloadInfo;
    public FeePreInfo mFeePreInfo;
    public String mPreReadValue;
}
