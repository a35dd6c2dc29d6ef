// Stand-in for the Umeng push SDK's agent (com.umeng.message.PushAgent). Registration answers on
// the main thread as the SDK does: with a device token made from the app key and push secret that
// UMConfigure.init was given and the package, or with a failure when UMConfigure.init has not run.
// A message that reaches the device (onMessage) goes to the message handler; the tap on its
// notification goes to the notification click handler.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent sInstance;

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String registrationId = "";
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;
    private final Map<Integer, UMessage> shown = new HashMap<Integer, UMessage>();
    private BroadcastReceiver clickReceiver;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext()) {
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

    /**
     * Does nothing in this stub, while the Umeng SDK's onAppStart records the app's launch for its
     * statistics.
     */
    public void onAppStart() {
    }

    /**
     * The number is ignored in this stub, while the Umeng SDK keeps at most that many of its
     * notifications shown at once.
     */
    public void setDisplayNotificationNumber(int number) {
    }

    /**
     * Ignored in this stub, while the Umeng SDK looks up its notification resources in the named
     * package when that differs from the app's package.
     */
    public void setResourcePackageName(String packageName) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void onMessage(final UMessage msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.handleMessage(context, msg);
                }
            }
        });
    }

    void showNotification(UMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String action = context.getPackageName() + ".umeng.message.CLICK";
        if (clickReceiver == null) {
            clickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int id = intent.getIntExtra("id", -1);
                    UMessage tapped = shown.remove(id);
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
                    if (tapped != null && notificationClickHandler != null) {
                        notificationClickHandler.handleMessage(context, tapped);
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(clickReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(clickReceiver, new IntentFilter(action));
            }
        }
        int id = shown.size() + 1;
        while (shown.containsKey(id)) {
            id++;
        }
        shown.put(id, msg);
        Intent tap = new Intent(action).setPackage(context.getPackageName()).putExtra("id", id);
        PendingIntent content = PendingIntent.getBroadcast(context, id, tap,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("umeng_push", "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "umeng_push");
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(id, builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(msg.title)
                .setContentText(msg.text).setContentIntent(content).setAutoCancel(true).build());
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
