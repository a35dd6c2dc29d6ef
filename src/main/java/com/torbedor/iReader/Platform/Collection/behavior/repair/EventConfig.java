package com.torbedor.iReader.Platform.Collection.behavior.repair;

import usercenter.behavior.UploadCallback;

public class EventConfig {

    private final String logPath;
    private final int cacheSize;
    private final UploadCallback uploadListener;

    private EventConfig(Builder builder) {
        logPath = builder.logPath;
        cacheSize = builder.cacheSize;
        uploadListener = builder.uploadListener;
    }

    public String getLogPath() {
        return logPath;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public UploadCallback getUploadListener() {
        return uploadListener;
    }

    public static class Builder {
        private String logPath;
        private int cacheSize;
        private UploadCallback uploadListener;

        public Builder setLogPath(String logPath) {
            this.logPath = logPath;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            return this;
        }

        public Builder setTopic(String topic) {
            return this;
        }

        public Builder setScene(int scene) {
            return this;
        }

        public Builder setUploadListener(UploadCallback uploadListener) {
            this.uploadListener = uploadListener;
            return this;
        }

        public EventConfig build() {
            return new EventConfig(this);
        }
    }
}
