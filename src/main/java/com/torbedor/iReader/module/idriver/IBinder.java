package com.torbedor.iReader.module.idriver;

/**
 * What a module hands out to the proxies that forward calls to it.
 */
public interface IBinder {
}
