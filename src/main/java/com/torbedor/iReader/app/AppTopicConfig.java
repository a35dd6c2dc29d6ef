/*
 * Holds mutable static settings, each starting at zero or false.
 */
package com.torbedor.iReader.app;

public class AppTopicConfig {

    public static int DG = 0;
    public static int topicType = 0;
    public static boolean debugEnabled = false;
}
