// Stand-in for the velrizo ad SDK endpoint's report of a load, show or click; the stand-in sends
// nothing (it logs each report). The SDK's click filter is not here, so every click is accepted.
package com.velrizo.sdk.endpoint;

import android.util.Log;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdReport {
    public static class ReportKey {
        public static final String AD_COUNT = "ad_count";
    }

    public static class Param {
        public static final String REPORT_VALUE = "report_value";
    }

    private final AdSession session;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public AdReport(AdSession session, AdConfig config) {
        this.session = session;
    }

    public AdReport setEvent(int event) {
        values.put("event", event);
        return this;
    }

    public AdReport setStage(int stage) {
        values.put("stage", stage);
        return this;
    }

    public AdReport setError(AdErrorInfo error) {
        values.put("error", error);
        return this;
    }

    public AdReport put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public boolean tryClick(AdConfig config, View view, long clickTime, Object[] adParams) {
        values.put("click", true);
        return true;
    }

    public void send() {
        Log.d("AdReport", session.id + " " + values);
    }
}
