package com.torbedor.iReader.tools;

/**
 * What the screen is: set when it is a tablet's.
 */
public class DisplayInfo {

    public static boolean isTabletMode;
}
