/*
 * Decides whether the bookshelf should show a tip asking the user to turn notifications on, and
 * shows or hides that tip view. The tip is allowed only when app notifications are off, at least
 * three days have passed since the last close, and the close count has not gone past ten. Both
 * values are stored in SPHelperTemp under the two keys below, and recordCloseAction updates them
 * after a close click. The show and dismiss methods find the container and the tip by ids carried
 * in a Message's data bundle.
 */
package app.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ShelfNotificationSwitchView;
import com.torbedor.iReader.tools.Util;

import util.StringUtil;

import java.util.concurrent.TimeUnit;

public class NotificationSwitchHelper {

    /**
     * Both keys hold values that persist across launches; a missing value reads as 0.
     */
    public static final String KEY_CLOSE_TIMES = "NotificationSwitch_notification_tip_close_times";
    public static final String KEY_LAST_CLOSE_TIME = "NotificationSwitch_notification_tip_last_close_time";
    /**
     * 两次关闭按钮点击之间的间隔时长限制3天
     */
    public static final long CLOSE_INTERVAL_MS = (long) (TimeUnit.DAYS.toMillis(3));
    /**
     * 最多关闭10次
     */
    public static final long MAX_CLOSE_COUNT = 10;

    /**
     * 检测通知权限
     */
    public static boolean isNotificationEnabled() {
        return Util.isNotificationEnabled(APP.getAppContext());
    }

    /**
     * 是否应显示通知开关提示
     */
    public static boolean shouldShowNotificationTip() {
        // All three conditions must hold; a tip that is already shown is not hidden by this check
        // alone.
        return !isNotificationEnabled() && isCloseIntervalElapsed() && !isCloseCountExceeded();
    }

    /**
     * 点击了关闭按钮
     */
    public static void recordCloseAction() {
        // Stores the close time first and then the count; shouldShowNotificationTip reads both.
        saveLastCloseTime();
        incrementCloseTimes();
    }

    /**
     * 隐藏已存在的通知开关提示
     */
    public static void dismissNotificationSwitch(@Nullable View bookshelfView, Message msg) {
        if (bookshelfView == null) {
            return;
        }
        // The data bundle must carry non-zero "id" for the container and "notification_view_id"
        // for the tip; a missing key reads as 0 and the call returns.
        Bundle data = msg.getData();
        int id = data.getInt("id");
        int notificationViewId = data.getInt("notification_view_id");
        if (id == 0 || notificationViewId == 0) {
            return;
        }
        View notificationSwitchContainer = bookshelfView.findViewById(id);
        // Only hides a tip that already exists; nothing is removed from the container.
        if ((notificationSwitchContainer instanceof ViewGroup)) {
            View existsNotificationSwitch = notificationSwitchContainer.findViewById(notificationViewId);
            if (existsNotificationSwitch instanceof ShelfNotificationSwitchView) {
                ((ShelfNotificationSwitchView) existsNotificationSwitch).hide();
            }
        }
    }

    public static boolean isIntervalElapsed(long recordTime, long now) {
        // Uses the absolute difference, so a stored time in the future also counts. With nothing
        // recorded the last time reads 0, so the interval counts as elapsed. Example: closed at T,
        // checked at T plus 2 days gives false; at T plus 3 days, true.
        return Math.abs(recordTime - now) >= CLOSE_INTERVAL_MS;
    }

    public static boolean isCloseIntervalElapsed() {
        long lastCloseTime = getLastCloseTime();
        long now = System.currentTimeMillis();
        return isIntervalElapsed(lastCloseTime, now);
    }

    public static boolean isCloseCountExceeded() {
        int closeTimes = getCloseTimes();
        return (closeTimes > MAX_CLOSE_COUNT);
    }

    /**
     * 跳转到当前应用的设置通知页
     */
    public static void openNotificationSettings(@Nullable Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();

        // From O on, the package goes in EXTRA_APP_PACKAGE. From Lollipop up to O, the same action
        // uses "app_package" and "app_uid" extras. Older versions open the app details page with
        // FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            //android 8.0引导
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Failure to start the settings screen is caught and printed, not thrown.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getCloseTimes() {
        return SPHelperTemp.getInstance().getInt(KEY_CLOSE_TIMES, 0);
    }

    public static long getLastCloseTime() {
        return SPHelperTemp.getInstance().getLong(KEY_LAST_CLOSE_TIME, 0);
    }

    public static void showNotificationSwitch(@Nullable View bookshelfView, Message msg) {
        // msg.obj must be a FrameLayout.LayoutParams, which is used when a new tip is added.
        if ((bookshelfView == null) || (!(msg.obj instanceof FrameLayout.LayoutParams))) {
            return;
        }
        Bundle data = msg.getData();
        int id = data.getInt("id");
        int notificationViewId = data.getInt("notification_view_id");
        String title = data.getString("title");
        String content = data.getString("content");
        if (id == 0 || notificationViewId == 0) {
            return;
        }
        View notificationSwitchContainer = bookshelfView.findViewById(id);
        if ((notificationSwitchContainer instanceof ViewGroup)) {
            // Eligibility is only checked once the container is found; when the tip is not
            // allowed, an existing tip is left as it is.
            if (!shouldShowNotificationTip()) {
                return;
            }
            View existsNotificationSwitch = notificationSwitchContainer.findViewById(notificationViewId);
            // The tip is created once and given the message's view id, so later show and dismiss
            // calls find it. The whole bundle is handed to the view, and title and content are set
            // only when non-empty.
            if (existsNotificationSwitch == null) {
                // 创建
                ShelfNotificationSwitchView notificationSwitch = new ShelfNotificationSwitchView(notificationSwitchContainer.getContext());
                notificationSwitch.setId(notificationViewId);
                notificationSwitch.setBundle(data);
                if (!StringUtil.isEmpty(title)) {
                    notificationSwitch.setTitle(title);
                }
                if (!StringUtil.isEmpty(content)) {
                    notificationSwitch.setContent(content);
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msg.obj;
                ((ViewGroup) notificationSwitchContainer).addView(notificationSwitch, lp);
                existsNotificationSwitch = notificationSwitch;
            }
            if (existsNotificationSwitch instanceof ShelfNotificationSwitchView) {
                ((ShelfNotificationSwitchView) existsNotificationSwitch).show();
            }
        }
    }

    public static void saveLastCloseTime() {
        long now = System.currentTimeMillis();
        SPHelperTemp.getInstance().setLong(KEY_LAST_CLOSE_TIME, now);
    }

    public static void incrementCloseTimes() {
        // Reads the current count (0 when never stored) and writes back that count plus one.
        int closeTimes = getCloseTimes();
        SPHelperTemp.getInstance().setInt(KEY_CLOSE_TIMES, closeTimes + 1);
    }


}
