// Stand-in for the telrono ad SDK's report manager: the installed-app report sends nothing (it
// logs the count) and releases the latch that waits on it.
package com.telrono.advlib.__remote__.ui.incite;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ReportManager {
    public static void reportInstalledApps(Context context, List<PackageInfo> apps, boolean force, int scene,
                                           Object callback, CountDownLatch latch) {
        Log.d("ReportManager", "installed apps " + (apps == null ? 0 : apps.size()));
        if (latch != null) {
            latch.countDown();
        }
    }
}
