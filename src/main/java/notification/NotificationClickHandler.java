/*
 * Turns a tapped push message into a launch of the welcome screen. The intent carries a fixed push
 * URI as its data, plus the message title, its text and every extra key/value pair as string
 * extras. One shared instance is exposed through getInstance.
 */
package notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.message.UMessage;
import com.umeng.message.UmengNotificationClickHandler;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import java.util.Map;

public class NotificationClickHandler extends UmengNotificationClickHandler {

    private static final NotificationClickHandler INSTANCE = new NotificationClickHandler();

    public static NotificationClickHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void handleMessage(Context context, UMessage msg) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setData(Uri.parse("three://push/getui"));
        intent.putExtra("title", msg.title);
        intent.putExtra("subtitle", msg.text);
        // Extras are put after title and subtitle, so an extra keyed "title" or "subtitle"
        // replaces them.
        for (Map.Entry<String, String> extra : msg.extra.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        // The context need not be an activity, and starting an activity from any other context
        // requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
