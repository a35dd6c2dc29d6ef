package common;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class UsageCallback {

    public void onUsage(Context context, String oldUser) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("old_user", oldUser);
        BEvent.event("app_usage", params);
    }
}
