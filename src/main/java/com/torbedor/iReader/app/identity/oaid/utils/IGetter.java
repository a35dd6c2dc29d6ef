package com.torbedor.iReader.app.identity.oaid.utils;

/**
 * 厂商原生方式获取oaid的结果回调
 */
public interface IGetter {

    void onOAIDGetComplete(String producer, String oaid);

    void onOAIDGetError(Exception error);
}
