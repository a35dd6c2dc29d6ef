// Stand-in for OPPO's push SDK (com.heytap.msp.push.HeytapPushManager): asking the push status
// answers through the SDK's own callback, which nobody registered here, so it does nothing.
package com.heytap.msp.push;

public class HeytapPushManager {

    public static void getPushStatus() {
    }
}
