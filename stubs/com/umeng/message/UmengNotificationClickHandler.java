// Stand-in for the Umeng push SDK's notification click handler base
// (com.umeng.message.UmengNotificationClickHandler).
package com.umeng.message;

public class UmengNotificationClickHandler {
}
