// Stand-in for the velrizo ad SDK endpoint's error value.
package com.velrizo.sdk.endpoint;

public class AdErrorInfo {
    public final int code;
    public final String message;

    public AdErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
