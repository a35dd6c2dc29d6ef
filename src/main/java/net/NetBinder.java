/*
 * Implements IBinder and declares nothing further.
 */
package net;

import com.torbedor.iReader.module.idriver.IBinder;

public class NetBinder implements IBinder {
}
