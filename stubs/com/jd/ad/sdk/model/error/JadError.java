// Stand-in for the JD ad SDK's error value.
package com.jd.ad.sdk.model.error;

public class JadError {
    private final int code;

    public JadError(int code, String message) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
