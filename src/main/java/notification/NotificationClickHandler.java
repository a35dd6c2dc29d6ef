package notification;

import com.umeng.message.UmengNotificationClickHandler;

/**
 * 推送通知点击的处理者，交给推送 SDK
 */
public class NotificationClickHandler extends UmengNotificationClickHandler {

    private static final NotificationClickHandler INSTANCE = new NotificationClickHandler();

    public static NotificationClickHandler getInstance() {
        return INSTANCE;
    }
}
