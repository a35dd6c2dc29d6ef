package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Plain result holder for a DRM reply: code, message, status, book and chapter ids.
 */
public class DrmResultInfo {

    public int code;
    public String msg;
    public int msgType;
    public int mStatus;
    public int bookId;
    public int chapterId;
}
