/*
 * A started service that keeps an ongoing foreground notification showing a book's title, message
 * and cover, with read and exit buttons. A SHOW intent stores the push title and id, builds the
 * notification, posts it at once and posts it again once the cover image loads. A CLEAR intent,
 * such as the one the exit button sends, removes the notification and stops the service.
 * showNotificationEnabled is the switch both paths share: a cover callback that arrives after
 * CLEAR finds it false and does not bring the notification back.
 */
package com.torbedor.iReader.read.notify;

import app.analytics.SensorsTracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import ee.NotificationChannels;

import ia.BitmapUtil;
import he.RomUtil;

import org.json.JSONObject;

public class ReadService extends Service {
    public static final String SHOW_NOTIFICATION_ACTION = "com.torbedor.iReader.read.notify.shownotification";
    public static final String CLICK_ACTION = "com.torbedor.iReader.read.notify.click";
    public static final String CLEAR_NOTIFICATION_ACTION = "com.torbedor.iReader.read.notify.clearnotification";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COVER_PATH = "coverpath";//封面本地路径
    public static final String EXTRA_COVER_URL = "coverurl";//封面：网络地址
    public static final String EXTRA_STATUS = "status";
    private static final int NOTIFICATION_ID = 7001002;
    private boolean showNotificationEnabled = true;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private Notification notification;
    private PendingIntent contentIntent;
    private String pushTitle;//推送的标题
    private String pushId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (SHOW_NOTIFICATION_ACTION.equals(action)) {
                this.showNotificationEnabled = true;
                this.pushTitle = intent.getStringExtra(EXTRA_TITLE);
                this.pushId = intent.getStringExtra(EXTRA_ID);
                String message = intent.getStringExtra(EXTRA_MESSAGE);
                String coverPath = intent.getStringExtra(EXTRA_COVER_PATH);
                String coverUrl = intent.getStringExtra(EXTRA_COVER_URL);
                int status = intent.getIntExtra(EXTRA_STATUS, 0);
                showNotification(message, pushTitle, coverPath, coverUrl, status);
            } else if (CLEAR_NOTIFICATION_ACTION.equals(action)) {
                // CLICK_ACTION doubles as an extra key here; the exit button's intent carries it,
                // so pressing that button reports click_Push.
                String tag = intent.getStringExtra(CLICK_ACTION);
                if (!TextUtils.isEmpty(tag)) {
                    reportPush("click_Push");
                }
                stopNotification();
                // The flag is cleared after stopping, so a pending cover callback's
                // updateNotification skips startForeground.
                this.showNotificationEnabled = false;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void reportPush(String eventName) {
        // Does nothing while the tracker is disabled; JSON errors are logged, not thrown.
        if (!SensorsTracker.ENABLED) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("from_page", "other");
            object.put("from_page_type", "none");
            object.put("from_page_key", "none");
            object.put("content_id", "none");
            object.put("page_type", "popup_window");
            object.put("block", "弹窗");
            object.put("position", "none");
            object.put("page", "弹窗");
            object.put("window_name", "BackgroundreadingPage");
            object.put("contents", "none");
            // The title and id come from the latest SHOW intent and stay set after CLEAR, so a
            // click report still names the push.
            object.put("push_title", pushTitle);
            object.put("push_id", pushId);
            SensorsTracker.trackEvent(eventName, object);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /***
     * 在通知栏上显示图书封面和书名等信息
     */
    private void showNotification(final String message, final String title, final String coverPath, String coverUrl, final int status) {
        // The cover is requested at 48dip square.
        int width = Util.dipToPixel2(this, 48);
        int height = Util.dipToPixel2(this, 48);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, Activity_BookBrowser_TXT.class);
        // NEW_TASK is needed to start an activity from a service context, and together with the
        // launcher action and category it brings the reader up as a launcher start would.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its
        // extras; FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
        contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews = new RemoteViews(getPackageName(), RomUtil.isEmui() ? R.layout.read_notification_bar_emui
                : R.layout.read_notification_bar);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_exit, createClearPendingIntent());
        remoteViews.setOnClickPendingIntent(R.id.btn_notification_read, contentIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Util.getNotificationIconId())
                .setContentTitle(title)
                .setContentText(message)
                .setContent(remoteViews)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setDefaults(8)
                .setChannelId(NotificationChannels.getChannelId(4));
        // EMUI builds use their own layout and wrap the custom view in the decorated media style.
        if (RomUtil.isEmui()) {
            builder.setStyle(new android.support.v4.media.app.NotificationCompat.DecoratedMediaCustomViewStyle())
                    .setCustomContentView(remoteViews);
        }
        notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        AudioNotificationServiceBase.applyNotificationStyle(remoteViews);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        VolleyLoader.getInstance().get(coverUrl, coverPath, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                // Recycled bitmaps are skipped. Otherwise the cover goes into the same remoteViews
                // the notification was built from, and updateNotification reposts it.
                if (!BitmapUtil.isRecycled(container.mBitmap) && remoteViews != null) {
                    remoteViews.setImageViewBitmap(R.id.img_notification_cover, container.mBitmap);
                    updateNotification(message, title, status);
                }
            }
        }, width, height);
        // Posts right away, so the notification appears without waiting for the cover load.
        updateNotification(message, title, status);
    }

    public void updateNotification(String message, String title, int status) {
        // Returns early until showNotification has set up the manager and the content intent.
        if (notificationManager == null || contentIntent == null) {
            return;
        }
        remoteViews.setTextViewText(R.id.tex_notification_titile, title);
        remoteViews.setTextViewText(R.id.tex_notification_msg, message);
        if (Util.isAboveAndroidQ()) {
            remoteViews.setImageViewResource(R.id.btn_notification_exit, R.drawable.img_tts_notification_exit_emui);
        }
        // Each call reports get_Push, so a SHOW whose cover loads reports it once more when the
        // image arrives.
        reportPush("get_Push");
        // startForeground with the same id replaces the posted notification. It runs only while
        // showNotificationEnabled is set, and any exception it throws is logged.
        synchronized (ReadService.this) {
            try {
                if (showNotificationEnabled) {
                    startForeground(NOTIFICATION_ID, notification);
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Points back at this service with the CLEAR action plus the click extra that makes
     * onStartCommand report click_Push.
     */
    private PendingIntent createClearPendingIntent() {
        Intent intent = new Intent(this, ReadService.class);
        intent.setAction(CLEAR_NOTIFICATION_ACTION);
        intent.putExtra(CLICK_ACTION, "click");
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void stopNotification() {
        try {
            // Passing true removes the notification; a failure here is ignored so that stopSelf
            // still runs.
            stopForeground(true);
        } catch (Exception e) {
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification again on destruction, covering stops that did not go
        // through stopNotification.
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
