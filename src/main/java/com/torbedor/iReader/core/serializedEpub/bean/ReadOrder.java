package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Plain holder for a read order: an action string, charging and fee details, a pre-read value and,
 * in the nested class, a chapter's ids, fee unit and pre-read URL.
 */
public class ReadOrder {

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
