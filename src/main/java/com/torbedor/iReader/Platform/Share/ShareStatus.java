package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.tools.LOG;

import share.ShareCallback;

/**
 * Hears how a share ended and notes it.
 */
public class ShareStatus extends ShareCallback {

    public boolean shared;

    @Override
    public void onShareResult(boolean shared) {
        this.shared = shared;
        LOG.D("ShareStatus", "share " + (shared ? "done" : "failed"));
    }
}
