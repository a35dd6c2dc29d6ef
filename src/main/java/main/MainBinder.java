package main;

import com.torbedor.iReader.module.idriver.IBinder;

/**
 * The binder of the built-in main module.
 */
public class MainBinder implements IBinder {
}
