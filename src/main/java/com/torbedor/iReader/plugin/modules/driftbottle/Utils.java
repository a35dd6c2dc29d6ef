/*
 * Holds one static mutable flag, false until some code sets it.
 */
package com.torbedor.iReader.plugin.modules.driftbottle;

public class Utils {

    public static boolean restrainDriftBottle;
}
