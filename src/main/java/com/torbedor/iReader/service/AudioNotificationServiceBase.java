/*
 * Sets the text colours of the notification title and message on RemoteViews. Before Android N it
 * uses white, assuming a dark background; from N on it uses dark grey.
 */
package com.torbedor.iReader.service;

import android.os.Build;
import android.widget.RemoteViews;

import com.vellelor.iReaderFree.R;

public class AudioNotificationServiceBase {

    public static final int TEXT_COLOR_DARK_BG = 0xFFFFFFFF;
    public static final int TEXT_COLOR_LIGHT_BG = 0xFF222222;

    public static void applyNotificationStyle(RemoteViews remoteViews) {
        if (remoteViews == null) {
            return;
        }
        boolean darkBackground = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        int color = darkBackground ? TEXT_COLOR_DARK_BG : TEXT_COLOR_LIGHT_BG;
        remoteViews.setTextColor(R.id.tex_notification_titile, color);
        // The message keeps the title's RGB but with alpha 0x99, about 60% opaque; for example
        // 0xFF222222 becomes 0x99222222.
        remoteViews.setTextColor(R.id.tex_notification_msg, (color & 0x00FFFFFF) | 0x99000000);
    }
}
