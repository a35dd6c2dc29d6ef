// Stand-in for the telrono ad SDK's ad request; it asks no server.
package com.telrono.advlib.__remote__.core;

import android.content.Context;

import com.telrono.advlib.__remote__.core.proto.request.Request;
import com.telrono.advlib.core.ICliUtils;

public class AdRequest {
    public AdRequest(Context context, ICliFactory factory, Request request, ICliUtils.AdListener listener) {
    }
}
