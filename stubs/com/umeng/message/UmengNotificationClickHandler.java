// Stand-in for the Umeng push SDK's notification click handler base
// (com.umeng.message.UmengNotificationClickHandler): the SDK calls it on the main thread when the
// user taps the notification of a message.
package com.umeng.message;

import android.content.Context;

public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
    }
}
