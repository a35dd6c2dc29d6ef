/*
 * Implements IBinder without adding any members of its own.
 */
package main;

import com.torbedor.iReader.module.idriver.IBinder;

public class MainBinder implements IBinder {
}
