// Stand-in for the Agoo vendor push channel of oppo (org.android.agoo.oppo.OppoRegister): the
// vendor's push service is not on this device, so registering opens no channel and pushes keep
// coming through the Umeng channel.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}
