// Stand-in for the velrizo ad SDK core's error value.
package com.velrizo.sdk.core.engine.ads.base.model;

public class CoreAdError {
    private final int code;
    private final String message;

    public CoreAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
