package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The server's answer to a chapter token request that was refused: the code and message, and the
 * dialog to show (its type and the book's VIP status).
 */
public class DrmResultInfo {

    public int code;
    public String msg;
    public int msgType;
    public int mStatus;
    public int bookId;
    public int chapterId;
}
