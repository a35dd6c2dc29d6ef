/*
 * Public mutable static fields for app identity and build settings, with no setters or checks,
 * plus a helper returning the given context's package name.
 */
package com.torbedor.utils;

import android.content.Context;

public class APPUtil {

    public static String APPLICATION_ID = "";
    public static int VERSION_CODE;
    public static String VERSION_NAME = "";
    public static boolean IS_DEBUG;
    public static String CUSTOMER_ID = "";
    public static String INNER_VERSION_CODE = "";
    public static boolean IS_DG_CONFIG;

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
