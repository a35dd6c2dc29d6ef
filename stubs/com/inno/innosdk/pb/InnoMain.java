// Stand-in for the Inno device-id SDK that the telrono ad SDK starts. Its ids (tkid, tuid) come
// from the Inno server, so the stand-in has none to give: the loads answer empty and the callers
// keep the ids they had.
package com.inno.innosdk.pb;

import android.content.Context;

public class InnoMain {
    public static void startInno(Context context, String id, Option opt, Object callback) {
    }

    public static String loadInfo(Context context) {
        return "";
    }

    public static String loadTuid(Context context) {
        return "";
    }
}
