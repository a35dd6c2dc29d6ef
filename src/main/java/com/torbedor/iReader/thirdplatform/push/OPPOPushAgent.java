/*
 * Holds one static flag, isBookLibraryShown, with no other state or behavior.
 */
package com.torbedor.iReader.thirdplatform.push;

public class OPPOPushAgent {
    public static boolean isBookLibraryShown;
}
