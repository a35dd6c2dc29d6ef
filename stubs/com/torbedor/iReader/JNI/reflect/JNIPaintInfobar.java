// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the info bar that the engine paints; it keeps the reading percent it last showed.
package com.torbedor.iReader.JNI.reflect;

public class JNIPaintInfobar {

    public static String sReadPercent = "";
}
