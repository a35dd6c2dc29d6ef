// Stand-in for the Umeng push SDK's agent (com.umeng.message.PushAgent). Registration answers on
// the main thread as the SDK does: with a device token made from the app key and push secret that
// UMConfigure.init was given and the package, or with a failure when UMConfigure.init has not run.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import java.security.MessageDigest;

public class PushAgent {

    private static PushAgent sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String registrationId = "";
    private int displayNotificationNumber;
    private String resourcePackageName;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void register(final IUmengRegisterCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!UMConfigure.isInit()) {
                    callback.onFailure("-1", "UMConfigure.init has not been called");
                    return;
                }
                registrationId = token(UMConfigure.getAppKey() + ":" + UMConfigure.getPushSecret() + ":" + context.getPackageName());
                callback.onSuccess(registrationId);
            }
        });
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void onAppStart() {
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    private static String token(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, 44);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
