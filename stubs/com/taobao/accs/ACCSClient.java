// Stand-in for the ACCS channel's client (com.taobao.accs.ACCSClient); there is no long
// connection here.
package com.taobao.accs;

import android.content.Context;

public class ACCSClient {

    public static synchronized void init(Context context, AccsClientConfig config) {
    }
}
