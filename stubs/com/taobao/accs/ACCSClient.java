// Stand-in for the ACCS channel's client (com.taobao.accs.ACCSClient): keeps the configuration
// by tag; there is no long connection here.
package com.taobao.accs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ACCSClient {

    private static final Map<String, AccsClientConfig> CONFIGS = new HashMap<>();

    public static synchronized void init(Context context, AccsClientConfig config) {
        CONFIGS.put(config.getTag(), config);
    }
}
