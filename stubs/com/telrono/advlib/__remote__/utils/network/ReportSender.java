// Stand-in for the telrono ad SDK's event report sender; the stand-in sends nothing (it logs each
// event).
package com.telrono.advlib.__remote__.utils.network;

import android.content.Context;
import android.util.Log;

import com.telrono.advlib.__remote__.ui.incite.TraceRcvBean;

import java.util.Map;

public class ReportSender {
    public static void reportEvent(Context context, TraceRcvBean trace, String event, Map<String, String> params) {
        Log.d("ReportSender", event + " " + trace + " " + params);
    }
}
