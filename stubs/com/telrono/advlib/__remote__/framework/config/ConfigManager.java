// Stand-in for the telrono ad SDK's remote configuration; the configuration comes from the SDK's
// server, so every switch keeps its default (off).
package com.telrono.advlib.__remote__.framework.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private boolean noticeReportEnabled;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isNoticeReportEnabled() {
        return noticeReportEnabled;
    }
}
