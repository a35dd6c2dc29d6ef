// Stand-in for the velrizo ad SDK endpoint's ad state helper. The business type of a session is
// kept on the session; the SDK's other state bookkeeping feeds only its own reports, so the
// stand-in keeps none of it.
package com.velrizo.sdk.endpoint;

import java.util.Map;

public class AdStateHelper {
    public static void setBizType(AdSession session, int bizType) {
        session.bizType = bizType;
    }

    public static int getBizType(AdSession session) {
        return session.bizType;
    }

    public static void prepare(AdSession session, AdConfig config) {
    }

    public static void record(Object[] adParams, int state) {
    }

    public static void record(Object[] adParams, boolean shown, boolean exposed) {
    }

    public static void record(Object[] sessionParams, Object[] adParams, String sessionId, int adType) {
    }

    public static void record(Object[] sessionParams, Map<String, Object> extra) {
    }

    public static void record(Object[] sessionParams, byte[] payload) {
    }

    public static void recordConfig(Object[] sessionParams, String slot, String source) {
    }
}
