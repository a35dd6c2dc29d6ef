/*
 * Holds the method names that AdProxyFactory's handler compares by string.
 */
package com.velrizo.sdk.adapter;

public final class AdMethodNames {
    public static String makeBuilderMethodName = "makeAdRequestBuilder";
    public static String loadAdMethodName = "loadAd";
}
