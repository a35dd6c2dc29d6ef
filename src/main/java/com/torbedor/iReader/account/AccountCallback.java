/*
 * Declares the result and clearing callbacks that Account's init, updateAccount and logout invoke.
 */
package com.torbedor.iReader.account;

public interface AccountCallback {

    void onResult(boolean success, int errorCode);

    void onClearing();
}
