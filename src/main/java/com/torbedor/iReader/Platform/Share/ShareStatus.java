package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.tools.LOG;

import share.ShareCallback;

public class ShareStatus extends ShareCallback {

    public boolean shared;

    @Override
    public void onShareResult(boolean shared) {
        this.shared = shared;
        LOG.D("ShareStatus", "share " + (shared ? "done" : "failed"));
    }
}
