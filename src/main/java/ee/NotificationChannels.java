/*
 * Maps a notification type to a channel id and makes sure that channel exists before returning it.
 * getChannelId clamps the type into the IDS table and, on Android 8.0 and later, creates the
 * matching channel with its NAMES label the first time it is missing.
 */
package ee;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.APP;

public class NotificationChannels {

    /**
     * Types index IDS and NAMES directly, so each id and its name must stay at the same position.
     */
    public static final int TYPE_PUSH = 1;
    public static final int TYPE_PLAYER = 3;

    private static final String[] IDS = {"channel_default", "channel_push", "channel_download", "channel_player", "channel_read"};
    private static final String[] NAMES = {"通知", "推送", "下载", "播放", "阅读"};

    public static String getChannelId(int type) {
        // Types 1 to 4 are used as they are; anything else, such as 0, -1 or 7, falls back to
        // index 0, "channel_default". Type 3 gives "channel_player".
        int index = type > 0 && type < IDS.length ? type : 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel that already exists is left unchanged, so its importance is set at first
            // creation; only the push channel gets default importance, and the rest get low.
            if (manager != null && manager.getNotificationChannel(IDS[index]) == null) {
                NotificationChannel channel = new NotificationChannel(IDS[index], NAMES[index],
                        index == TYPE_PUSH ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
        }
        return IDS[index];
    }
}
