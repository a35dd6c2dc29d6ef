/*
 * Declares a single no-argument release callback for implementers to provide.
 */
package com.torbedor.iReader.plugin.easynet.interfaces;

public interface IDetachListener {
    void release();
}
