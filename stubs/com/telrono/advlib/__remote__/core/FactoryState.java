// Stand-in for the telrono ad SDK's factory state: the application context it was started with,
// whether the app list comes from the client, and the latch that the app-list report releases.
package com.telrono.advlib.__remote__.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class FactoryState {
    public static boolean appListFromClient = false;
    private static Context context;
    private static CountDownLatch appListLatch;

    public void init(Context appContext) {
        context = appContext;
    }

    public static void setAppListLatch(CountDownLatch latch) {
        appListLatch = latch;
    }

    public static void onMessage(int what, Bundle bundle) {
        Log.d("FactoryState", "message " + what + " " + bundle);
    }
}
