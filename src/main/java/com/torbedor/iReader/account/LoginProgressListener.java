package com.torbedor.iReader.account;

/**
 * Callback pair for showing a progress dialog with a message, and for hiding it.
 */
public interface LoginProgressListener {

    void showProgressDialog(String message);

    void hideProgressDialog();
}
