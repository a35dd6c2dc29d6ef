// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// two strings that an engine message carries (positions, keys, urls).
package com.torbedor.iReader.JNI.ui;

public class JNIMessageStrs {

    public String str1;
    public String str2;
}
