// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// an html page that the reader hands the engine to lay out (fee and ad pages).
package com.torbedor.iReader.JNI.ui;

public class JNIHtmlItem {

    public String htmlPath;
    public byte[] htmlData;
}
