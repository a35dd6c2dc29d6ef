// Stand-in for the Klevin ad SDK entry; init answers onSuccess, and reports no OAID support.
package com.tencent.klevin;

import android.content.Context;

import com.tencent.klevin.listener.InitializationListener;

public class KlevinManager {

    public static void init(Context context, KlevinConfig config, InitializationListener listener) {
        if (listener != null) {
            listener.onSuccess();
            listener.onIdentifier(false, null);
        }
    }

}
