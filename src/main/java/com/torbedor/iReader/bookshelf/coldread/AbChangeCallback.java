package com.torbedor.iReader.bookshelf.coldread;

/**
 * 实验（AB）开关变了
 */
public interface AbChangeCallback {

    void onAbValueChange();
}
