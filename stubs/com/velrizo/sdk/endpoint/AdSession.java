// Stand-in for the velrizo ad SDK endpoint's load session: what a channel adapter is asked to load
// (context, count, flags, spec, payload) and whom it answers (listener, callback).
package com.velrizo.sdk.endpoint;

import android.content.Context;

import com.velrizo.sdk.internal.core.ad.framework.AdHelper;
import com.velrizo.sdk.internal.core.ad.framework.api.spec.AdSpec;

import java.util.HashMap;
import java.util.Map;

public class AdSession {
    public interface Callback {
        void onFail(AdErrorInfo error);
    }

    public Context context;
    public String id = "";
    public int adCount = 1;
    public Object listener;
    public Callback callback;
    public Object[] params = AdHelper.createParams();
    public String payload = "";
    public AdSpec spec;
    public final Map<String, Integer> flags = new HashMap<>();
    public final Map<String, Object> extra = new HashMap<>();
    int bizType;

    public boolean hasFlag(String key, int mask) {
        Integer value = flags.get(key);
        return value != null && (value & mask) != 0;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }
}
