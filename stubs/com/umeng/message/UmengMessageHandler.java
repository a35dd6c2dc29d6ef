// Stand-in for the Umeng push SDK's message handler base (com.umeng.message.UmengMessageHandler):
// the SDK hands it each message that arrives, on the main thread; by default it shows the message
// as a notification, whose tap goes to the notification click handler.
package com.umeng.message;

import android.content.Context;

public class UmengMessageHandler {

    public void handleMessage(Context context, UMessage msg) {
        PushAgent.getInstance(context).showNotification(msg);
    }
}
