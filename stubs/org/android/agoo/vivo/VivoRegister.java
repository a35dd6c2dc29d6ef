// Stand-in for the Agoo vendor push channel of vivo (org.android.agoo.vivo.VivoRegister): the
// vendor's push service is not on this device, so registering opens no channel and pushes keep
// coming through the Umeng channel.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {

    public static void register(Context context) {
    }
}
