/*
 * Static holder for the Application. getContext returns null until init runs, and volatile makes
 * the stored value visible across threads.
 */
package com.torbedor.utils;

import android.app.Application;

public class ContextUtils {

    private static volatile Application sContext;

    public static void init(Application application) {
        sContext = application;
    }

    public static Application getContext() {
        return sContext;
    }
}
