// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the callback through which the engine asks the reader for a chapter's DRM token.
package com.torbedor.iReader.JNI.ui;

public interface JNITokenLoader {

    byte[] loadToken(int bookID, int chapIdx);
}
