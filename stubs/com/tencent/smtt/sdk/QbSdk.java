// Stands in for the entry of Tencent's TBS SDK (com.tencent.smtt.sdk.QbSdk): no X5 core is
// installed here, so the core version is 0, as the SDK answers before a core is downloaded.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public static int getTbsVersion(Context context) {
        return 0;
    }

    public static int getTbsSdkVersion() {
        return 0;
    }
}
