// Stand-in for the galtedor ad SDK's OAID holder.
package com.galtedor.adsdk.oaid;

import android.content.Context;

public class OaidUtil {

    private static final OaidUtil INSTANCE = new OaidUtil();

    public static OaidUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setOaid(Context context, String oaid) {
    }
}
