// Stand-in for the Agoo vendor push channel of Huawei (org.android.agoo.huawei.HuaWeiRegister):
// the vendor's push service is not on this device, so registering opens no channel and pushes
// keep coming through the Umeng channel.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
