package net;

import com.torbedor.iReader.module.idriver.IBinder;

/**
 * The binder of the built-in net module.
 */
public class NetBinder implements IBinder {
}
