package com.torbedor.iReader.app;

import android.content.IntentFilter;

/**
 * Holds a broadcast action name and builds IntentFilters from lists of actions.
 */
public class ACTION {

    public static final String ACTION_BOOKLIBRARY_OPENBOOK = "com.torbedor.iReader.action.booklibrary.openbook";

    /**
     * A null array and null entries are skipped, so calling this with no usable actions returns an
     * empty filter.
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
