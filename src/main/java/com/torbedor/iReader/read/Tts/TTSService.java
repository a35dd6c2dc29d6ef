/*
 * A foreground service that shows and updates the ongoing notification for text-to-speech
 * playback, driven only by start intents that carry one of three actions. SHOW stores the title,
 * message and optional cover bitmap and posts the notification. UPDATE refreshes the title and
 * message only while a notification is showing, and keeps the earlier cover. CLEAR leaves the
 * foreground state and stops the service. The notification's two buttons send broadcasts back to
 * the app instead of calling this service, and binding returns null.
 */
package com.torbedor.iReader.read.Tts;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import ee.NotificationChannels;

public class TTSService extends Service {

    public static final String ACTION_SHOW = "com.torbedor.ireader.tts.shownotification";
    public static final String ACTION_UPDATE = "com.torbedor.ireader.tts.updatenotification";
    public static final String ACTION_CLEAR = "com.torbedor.ireader.tts.clearnotification";
    /**
     * The same id is used every time, so each startForeground call replaces the one notification.
     */
    private static final int NOTIFICATION_ID = 7001001;

    private String title;
    private String message;
    private Bitmap cover;
    /**
     * Guards UPDATE: updates that arrive before SHOW or after CLEAR are ignored.
     */
    private boolean showing;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches none of the branches, so the call only
        // returns.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            title = intent.getStringExtra("title");
            message = intent.getStringExtra("message");
            String coverPath = intent.getStringExtra("coverpath");
            // The cover is decoded from its file path once, on SHOW. An empty path, or a file that
            // cannot be decoded, leaves the notification without a large icon.
            cover = TextUtils.isEmpty(coverPath) ? null : BitmapFactory.decodeFile(coverPath);
            showing = true;
            // The "status" extra is compared with a TTSStatus ordinal and defaults to 0 when
            // missing.
            notify(intent.getIntExtra("status", 0));
        } else if (ACTION_UPDATE.equals(action)) {
            if (showing) {
                title = intent.getStringExtra("title");
                message = intent.getStringExtra("message");
                notify(intent.getIntExtra("status", 0));
            }
        } else if (ACTION_CLEAR.equals(action)) {
            showing = false;
            // Wrapped so that a failure is logged and stopSelf still runs.
            try {
                stopForeground(true);
            } catch (Exception e) {
                LOG.e(e);
            }
            stopSelf();
        }
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    /**
     * Sets the package, so the broadcast goes only to this app. Each button gets its own request
     * code. FLAG_IMMUTABLE is added only on API 23 and later, where it exists, and
     * FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
     */
    private PendingIntent broadcast(String action, int requestCode) {
        Intent intent = new Intent(APP.getPackageName() + action);
        intent.setPackage(getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, requestCode, intent, flags);
    }

    private void notify(int statusOrdinal) {
        // The label of the first button is chosen by whether the status equals Play. Any other
        // status, including a missing one that defaults to 0, counts as Play only if 0 is Play's
        // ordinal.
        boolean playing = statusOrdinal == TTSStatus.Play.ordinal();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannels.getChannelId(NotificationChannels.TYPE_PLAYER))
                .setSmallIcon(Util.getNotificationIconId())
                .setContentTitle(title)
                .setContentText(message)
                .setOngoing(true)
                .setAutoCancel(false)
                .addAction(0, playing ? "暂停" : "播放", broadcast("com.torbedor.iReader.tts.play", 1))
                .addAction(0, "退出", broadcast("com.torbedor.iReader.tts.exit", 2));
        if (cover != null) {
            builder.setLargeIcon(cover);
        }
        Notification notification = builder.build();
        // Called on every SHOW and UPDATE to repost the notification. A failure is logged so the
        // service keeps running.
        try {
            startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification however the service ends, not only after CLEAR.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
