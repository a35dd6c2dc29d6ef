/*
 * Records the name of the push agent whose token report finished last and logs it with ok or
 * failed under the push_trace tag; onTokenReady has an empty body.
 */
package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.tools.LOG;

public class BufferingEndTrace {

    private static final String TAG = "push_trace";
    private static final BufferingEndTrace INSTANCE = new BufferingEndTrace();

    private volatile String mReportedChannel;

    public static BufferingEndTrace getInstance() {
        return INSTANCE;
    }

    public void onTokenReady() {
    }

    public void onReportResult(PushAgent agent, boolean success) {
        // The agent must not be null; its name is kept even when the report failed.
        mReportedChannel = agent.getName();
        LOG.I(TAG, "report " + mReportedChannel + (success ? " ok" : " failed"));
    }
}
