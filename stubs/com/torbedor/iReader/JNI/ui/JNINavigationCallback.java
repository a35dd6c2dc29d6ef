// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// told when a jump to another place of the book has been laid out.
package com.torbedor.iReader.JNI.ui;

public interface JNINavigationCallback {

    void onNavigationSuccess();
}
