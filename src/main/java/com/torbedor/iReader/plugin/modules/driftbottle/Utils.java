package com.torbedor.iReader.plugin.modules.driftbottle;

/**
 * Settings of the drift bottle (a note thrown at the end of a chapter).
 */
public class Utils {

    /**
     * Set while no drift bottle may be shown at chapter ends.
     */
    public static boolean restrainDriftBottle;
}
