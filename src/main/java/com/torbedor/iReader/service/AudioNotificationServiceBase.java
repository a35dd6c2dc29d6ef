package com.torbedor.iReader.service;

import android.os.Build;
import android.widget.RemoteViews;

import com.vellelor.iReaderFree.R;

/**
 * 播放类通知（听书、后台阅读）的公用部分
 */
public class AudioNotificationServiceBase {

    /** 通知栏深色背景上的字色 */
    public static final int TEXT_COLOR_DARK_BG = 0xFFFFFFFF;
    /** 通知栏浅色背景上的字色 */
    public static final int TEXT_COLOR_LIGHT_BG = 0xFF222222;

    /**
     * 按系统通知栏的底色给标题、内容设字色：Android 5 到 6 的通知栏是深色的，之后是浅色的
     */
    public static void applyNotificationStyle(RemoteViews remoteViews) {
        if (remoteViews == null) {
            return;
        }
        boolean darkBackground = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        int color = darkBackground ? TEXT_COLOR_DARK_BG : TEXT_COLOR_LIGHT_BG;
        remoteViews.setTextColor(R.id.tex_notification_titile, color);
        remoteViews.setTextColor(R.id.tex_notification_msg, (color & 0x00FFFFFF) | 0x99000000);
    }
}
