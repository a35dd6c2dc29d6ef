package com.torbedor.iReader.app;

/**
 * The app's running state: set once the application finished its start.
 */
public class AppRuntime {

    public static volatile boolean isInitialized;
}
