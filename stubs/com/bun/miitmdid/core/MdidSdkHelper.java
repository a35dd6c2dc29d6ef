// Stand-in for the MSA device-identifier SDK's entry (com.bun.miitmdid.core.MdidSdkHelper): the
// SDK reads the OAID from the phone maker's service, which no device here has, so it answers as
// it does on a device that is not supported.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static final int SDK_VERSION_CODE = 20250;

    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static boolean InitCert(Context context, String certContent) {
        return !TextUtils.isEmpty(certContent) && certContent.contains("-----BEGIN");
    }

    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
