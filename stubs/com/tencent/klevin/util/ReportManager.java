// Stand-in for the Klevin ad SDK's event reporter; it keeps the events instead of sending them.
package com.tencent.klevin.util;

import java.util.ArrayList;
import java.util.List;

public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    private final List<String> events = new ArrayList<>();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public synchronized void report(List<String> urls, String event, String macro) {
        events.add(event);
    }
}
