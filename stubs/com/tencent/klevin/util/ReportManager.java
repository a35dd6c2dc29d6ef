// Stand-in for the Klevin ad SDK's event reporter; it sends nothing.
package com.tencent.klevin.util;

import java.util.List;

public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public synchronized void report(List<String> urls, String event, String macro) {
    }
}
