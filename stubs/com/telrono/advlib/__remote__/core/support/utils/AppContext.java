// Stand-in for the telrono ad SDK's application context holder: the running application.
package com.telrono.advlib.__remote__.core.support.utils;

import android.content.Context;

public class AppContext {
    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
