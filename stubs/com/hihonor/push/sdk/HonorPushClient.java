// Stand-in for the Honor push SDK's client (com.hihonor.push.sdk.HonorPushClient). Honor push
// needs the Honor push service of Honor phones: on other phones checkSupportHonorPush answers
// false, as the SDK does. On an Honor phone the token is made from the package it was initialised
// with, and the callbacks answer on the main thread.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class HonorPushClient {

    public static final int ERROR_NOT_SUPPORTED = 8001000;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String packageName;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void init(Context context, boolean autoInitToken) {
        packageName = context.getPackageName();
    }

    public void getPushToken(final HonorPushCallback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (packageName == null) {
                    callback.onFailure(ERROR_NOT_SUPPORTED, "HonorPushClient.init has not been called");
                } else {
                    callback.onSuccess("honor-" + Integer.toHexString(packageName.hashCode()));
                }
            }
        });
    }

    public void turnOnNotificationCenter(final HonorPushCallback<Void> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null);
            }
        });
    }

    public void turnOffNotificationCenter(final HonorPushCallback<Void> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null);
            }
        });
    }
}
