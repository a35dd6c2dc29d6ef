/*
 * Deferred task, posted on the fragment's handler, that tells the fragment's twsManager the
 * callback's chapter needs buying after a DRM error.
 */
package com.torbedor.iReader.read.ui;

public class ReloadRunnable implements Runnable {
    public final DrmCallback drmCallback;

    public ReloadRunnable(DrmCallback drmCallback) {
        this.drmCallback = drmCallback;
    }

    @Override
    public void run() {
        drmCallback.fragment.twsManager.onBookDrmErrorNeedBuy(drmCallback.chapterId);
    }
}
