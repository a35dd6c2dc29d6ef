package com.torbedor.iReader.exception;

/**
 * 服务器回的 JSON 里结果码不是 0：mCode 是结果码，消息是服务器给的说明
 */
public class JSONCodeException extends Exception {
    public int mCode;

    public JSONCodeException(int code, String message) {
        super(message);
        mCode = code;
    }
}
