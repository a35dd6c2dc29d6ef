/*
 * Callback that receives either the producer and OAID string or the exception that stopped the
 * lookup.
 */
package com.torbedor.iReader.app.identity.oaid.utils;

public interface IGetter {

    void onOAIDGetComplete(String producer, String oaid);

    void onOAIDGetError(Exception error);
}
