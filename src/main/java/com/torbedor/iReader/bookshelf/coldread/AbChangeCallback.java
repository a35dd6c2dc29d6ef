/*
 * Callback with one no-argument notification; ShortPlayUtil keeps a registry of these.
 */
package com.torbedor.iReader.bookshelf.coldread;

public interface AbChangeCallback {

    void onAbValueChange();
}
