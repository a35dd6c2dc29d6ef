package com.torbedor.iReader.plugin.easynet.interfaces;

/**
 * Something tied to a page (a request, a loader) that lets go of it when the page is detached.
 */
public interface IDetachListener {
    void release();
}
