/*
 * Error given to AdListener callbacks: a numeric code plus a message.
 */
package com.velrizo.sdk.ad;

public interface AdError {
    /**
     * 错误码
     */
    int getCode();

    /**
     * 错误信息
     */
    String getMessage();
}
