/*
 * Holds one static tablet-mode flag, which is false until some code sets it.
 */
package com.torbedor.iReader.tools;

public class DisplayInfo {

    public static boolean isTabletMode;
}
