/*
 * Marker interface with no methods; it bounds the binder type of IModule.
 */
package com.torbedor.iReader.module.idriver;

public interface IBinder {
}
