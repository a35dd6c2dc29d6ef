/*
 * Adapts a core ad error to the public AdError interface. It reads code and message from the
 * wrapped object on every call.
 */
package com.velrizo.sdk.adapter;

import com.velrizo.sdk.ad.AdError;

public class AdErrorAdapter implements AdError {
    public com.velrizo.sdk.core.engine.ads.base.model.CoreAdError adError;

    public AdErrorAdapter(com.velrizo.sdk.core.engine.ads.base.model.CoreAdError adError) {
        this.adError = adError;
    }

    @Override
    public int getCode() {
        return adError.getCode();
    }

    @Override
    public String getMessage() {
        return adError.getMessage();
    }

    @Override
    public String toString() {
        // Example: code 3 with message "timeout" formats as
        // AdError{errorCode=3;errorMessage=timeout}.
        return "AdError{" + "errorCode=" + getCode() + ";" + "errorMessage=" + getMessage() + "}";
    }
}
