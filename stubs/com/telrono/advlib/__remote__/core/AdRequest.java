// Stand-in for the telrono ad SDK's ad request: holds what it was built from (the factory, the
// request model and the listener); it asks no server.
package com.telrono.advlib.__remote__.core;

import android.content.Context;

import com.telrono.advlib.__remote__.core.proto.request.Request;
import com.telrono.advlib.core.ICliUtils;

public class AdRequest {
    private final Context context;
    private final ICliFactory factory;
    private final Request request;
    private final ICliUtils.AdListener listener;

    public AdRequest(Context context, ICliFactory factory, Request request, ICliUtils.AdListener listener) {
        this.context = context;
        this.factory = factory;
        this.request = request;
        this.listener = listener;
    }
}
