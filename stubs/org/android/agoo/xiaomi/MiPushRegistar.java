// Stand-in for the Agoo vendor push channel of xiaomi (org.android.agoo.xiaomi.MiPushRegistar):
// the vendor's push service is not on this device, so registering opens no channel and pushes keep
// coming through the Umeng channel.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
