/*
 * Callback for one chapter download: called at start, on success and on failure.
 */
package com.torbedor.iReader.core.ebk3;

public interface ChapDownloadListener {
    void onStart();

    void onSuccess();

    void onFail();
}
