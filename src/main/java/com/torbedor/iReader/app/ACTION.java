package com.torbedor.iReader.app;

import android.content.IntentFilter;

/**
 * 应用内广播的动作
 */
public class ACTION {

    /**
     * 从书城打开了一本书
     */
    public static final String ACTION_BOOKLIBRARY_OPENBOOK = "com.torbedor.iReader.action.booklibrary.openbook";

    /**
     * 收听这些动作的过滤器
     */
    public static IntentFilter getIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                if (action != null) {
                    filter.addAction(action);
                }
            }
        }
        return filter;
    }
}
