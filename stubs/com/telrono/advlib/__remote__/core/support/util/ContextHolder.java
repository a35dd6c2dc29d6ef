// Stand-in for the telrono ad SDK's context holder: the running application.
package com.telrono.advlib.__remote__.core.support.util;

import android.content.Context;

public class ContextHolder {
    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
