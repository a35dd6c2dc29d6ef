package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationManager;
import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;

import java.util.HashMap;
import java.util.Map;

import app.push.MsgCenterManager;

/**
 * 推送与消息红点：推送开关状态、各类消息（社区等）的未读数、最新消息时间、上次提示与展示的时间，
 * 以及消息中心的未读数（红点）。都存在 SPHelper 里。
 */
public class PushManager {

    private static final PushManager sInstance = new PushManager();

    /**
     * 同一类消息两次提示之间至少隔的毫秒数
     */
    private static final long SHOW_INTERVAL = 24L * 60 * 60 * 1000;

    public static PushManager getInstance() {
        return sInstance;
    }

    /**
     * 推送被点开：上报点击
     */
    public static void reportClick(Map<String, String> ext) {
        BEvent.event("push_click", ext == null ? null : new HashMap<String, String>(ext));
    }

    /**
     * 推送开关的状态（系统通知设置页回来时记下），0 为关
     */
    public void setStatus(int status) {
        SPHelper.getInstance().setInt("push_status", status);
    }

    public int getStatus() {
        return SPHelper.getInstance().getInt("push_status", 1);
    }

    public long getLastShowTime(String type) {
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

    public int getUnreadCount(String type) {
        return SPHelper.getInstance().getInt("push_unread_" + type, 0);
    }

    /**
     * 这类消息里最新一条的时间，没有时为 -1
     */
    public long getLatestMessageTime(String type) {
        return SPHelper.getInstance().getLong("push_latest_" + type, -1);
    }

    /**
     * 收到一条消息：未读数加一，记下它的时间
     */
    public void onMessageReceived(String type, long time) {
        SPHelper.getInstance().setInt("push_unread_" + type, getUnreadCount(type) + 1);
        SPHelper.getInstance().setLong("push_latest_" + type, time);
    }

    public void setMessagePointCount(int count) {
        SPHelper.getInstance().setInt("push_msg_point", count);
    }

    public boolean hasMessagePoint() {
        return SPHelper.getInstance().getInt("push_msg_point", 0) > 0;
    }

    /**
     * 我的页消息入口是否显示红点
     */
    public boolean getMsgRedPointCount() {
        return hasMessagePoint();
    }

    public void clearMsgCount(int count) {
        setMessagePointCount(count);
    }

    /**
     * 重新向消息中心取未读数
     */
    public void refresh() {
        MsgCenterManager.getInstance().fetchMsgNum();
    }

    /**
     * 长连接推送的账号信息，登录后（重新）记下
     */
    public void startNocketPush(String deviceId, String token, int type, String userName) {
        SPHelper.getInstance().setString("nocket_push_user", userName);
        SPHelper.getInstance().setInt("nocket_push_type", type);
        APP.mIsNocketStartAppPushSuccess = token != null && token.length() > 0;
    }

    public void onPushOpened(String pushId, String data, String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("push_id", pushId);
        params.put("device_id", deviceId);
        BEvent.event("push_open", params);
    }

    public void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        manager.cancel(id);
    }
}
