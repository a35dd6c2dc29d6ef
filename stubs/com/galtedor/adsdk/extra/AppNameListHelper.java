// Stand-in for the galtedor ad SDK's list of app names that the host lets it report.
package com.galtedor.adsdk.extra;

import android.content.Context;

import java.util.List;

public class AppNameListHelper {

    public static void init(Context context) {
    }

    public static void init(Context context, String channel, int type) {
    }

    public static void setAppNameList(Context context, List<String> nameList) {
    }
}
