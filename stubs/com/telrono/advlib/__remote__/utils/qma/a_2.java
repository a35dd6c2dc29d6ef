// Stand-in for the telrono ad SDK's exception report entry "a_2"; the stand-in writes the
// exception to the log.
package com.telrono.advlib.__remote__.utils.qma;

import android.util.Log;

public class a_2 {
    public static void a(Class<?> source, String key, Throwable e) {
        Log.w("a_2", key + " in " + source.getName(), e);
    }
}
