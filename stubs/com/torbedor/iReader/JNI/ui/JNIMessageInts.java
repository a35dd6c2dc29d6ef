// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// two numbers that an engine message carries.
package com.torbedor.iReader.JNI.ui;

public class JNIMessageInts {

    public int x;
    public int y;
}
