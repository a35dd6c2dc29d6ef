// Stand-in for the telrono ad SDK's network layer, which sends monitor and report requests to the
// ad servers; the stand-in sends nothing (it logs each request).
package com.telrono.advlib.__remote__.utils.network;

import android.content.Context;
import android.util.Log;

import com.telrono.advlib.core.IMaterial;
import com.telrono.advlib.core.IURLAdapter;

import java.util.Map;

public class NetworkConfig {
    private static final String TAG = "NetworkConfig";

    public static void setUrlAdapter(IURLAdapter adapter) {
    }

    public static void report(Context context, IMaterial material, String type, Map<String, String> params) {
        Log.d(TAG, "report " + type + " " + params);
    }

    public static void send(String url, Map<String, String> headers, Map<String, String> extras) {
        Log.d(TAG, "send " + url + " headers " + headers + " extras " + extras);
    }
}
