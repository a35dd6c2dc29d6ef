/*
 * Holds one process-wide boolean flag, volatile for cross-thread visibility.
 */
package com.torbedor.iReader.app;

public class AppRuntime {

    public static volatile boolean isInitialized;
}
