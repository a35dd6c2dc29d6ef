// Stands in for the ByteDance APM SDK's ActivityAgent (activity lifecycle tracing); no trace is
// recorded here.
package com.bytedance.apm.agent.v2.instrumentation;

public class ActivityAgent {

    public static void onTrace(String activityName, String method, boolean start) {
    }
}
