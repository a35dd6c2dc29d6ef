/*
 * Keeps push-related values in SPHelper under keys starting with "push_", adding a per-type suffix
 * where a type is passed. It reports push click and open events through BEvent. Unset values fall
 * back to defaults: 0 for last show and tip times and counts, -1 for the latest message time and 1
 * for status. refresh asks MsgCenterManager to fetch message counts, and cancelNotification
 * removes a posted notification by id.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationManager;
import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;

import java.util.HashMap;
import java.util.Map;

import app.push.MsgCenterManager;

public class PushManager {

    private static final PushManager sInstance = new PushManager();

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long SHOW_INTERVAL = 24L * 60 * 60 * 1000;

    public static PushManager getInstance() {
        return sInstance;
    }

    public static void reportClick(Map<String, String> ext) {
        // Passes a copy of ext, so later changes to the caller's map do not reach the event; null
        // stays null.
        BEvent.event("push_click", ext == null ? null : new HashMap<String, String>(ext));
    }

    public void setStatus(int status) {
        SPHelper.getInstance().setInt("push_status", status);
    }

    public int getStatus() {
        // Reads 1 when no status has ever been stored.
        return SPHelper.getInstance().getInt("push_status", 1);
    }

    public long getLastShowTime(String type) {
        // The key is built per type; for example, type "book" reads "push_last_show_book". A type
        // never stored reads 0.
        return SPHelper.getInstance().getLong("push_last_show_" + type, 0);
    }

    public void setLastShowTime(long time, String type) {
        SPHelper.getInstance().setLong("push_last_show_" + type, time);
    }

    public long getLastTipTime(String type) {
        return SPHelper.getInstance().getLong("push_last_tip_" + type, 0);
    }

    public void setLastTipTime(long time, String type) {
        SPHelper.getInstance().setLong("push_last_tip_" + type, time);
    }

    public long getShowInterval() {
        return SHOW_INTERVAL;
    }

    public void setCommunityUnreadCount(int count) {
        SPHelper.getInstance().setInt("push_unread_community", count);
    }

    /**
     * setCommunityUnreadCount writes "push_unread_community", so getUnreadCount("community")
     * returns that count.
     */
    public int getUnreadCount(String type) {
        return SPHelper.getInstance().getInt("push_unread_" + type, 0);
    }

    public long getLatestMessageTime(String type) {
        // The default of -1 tells a never-recorded type apart from a real time, including 0.
        return SPHelper.getInstance().getLong("push_latest_" + type, -1);
    }

    public void setMessagePointCount(int count) {
        SPHelper.getInstance().setInt("push_msg_point", count);
    }

    public boolean hasMessagePoint() {
        // Any positive stored count means a point is shown; 0, a negative value or an unset key
        // reads false.
        return SPHelper.getInstance().getInt("push_msg_point", 0) > 0;
    }

    /**
     * Returns the same boolean as hasMessagePoint, not a number.
     */
    public boolean getMsgRedPointCount() {
        return hasMessagePoint();
    }

    /**
     * Stores count as the new point count rather than subtracting from it; passing 0 clears the
     * point.
     */
    public void clearMsgCount(int count) {
        setMessagePointCount(count);
    }

    public void refresh() {
        MsgCenterManager.getInstance().fetchMsgNum();
    }

    public void startNocketPush(String deviceId, String token, int type, String userName) {
        SPHelper.getInstance().setString("nocket_push_user", userName);
        SPHelper.getInstance().setInt("nocket_push_type", type);
        // The success flag is true only for a non-empty token; user name and type are stored
        // either way.
        APP.mIsNocketStartAppPushSuccess = token != null && token.length() > 0;
    }

    public void onPushOpened(String pushId, String data, String deviceId) {
        // The open event carries the push id and device id.
        Map<String, String> params = new HashMap<>();
        params.put("push_id", pushId);
        params.put("device_id", deviceId);
        BEvent.event("push_open", params);
    }

    public void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null; then no notification is cancelled.
        if (manager == null) {
            return;
        }
        manager.cancel(id);
    }
}
