// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// told while the engine counts the pages of the whole book.
package com.torbedor.iReader.JNI.engine;

public interface JNIDividePageCallback {

    void onStart();

    void onEnd();

    void onChange(int pages);
}
