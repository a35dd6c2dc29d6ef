// Stand-in for the Umeng push SDK's message handler base (com.umeng.message.UmengMessageHandler).
package com.umeng.message;

public class UmengMessageHandler {
}
