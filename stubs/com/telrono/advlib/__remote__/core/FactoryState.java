// Stand-in for the telrono ad SDK's factory state: whether the app list comes from the client.
package com.telrono.advlib.__remote__.core;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class FactoryState {
    public static boolean appListFromClient = false;

    public void init(Context appContext) {
    }

    public static void setAppListLatch(CountDownLatch latch) {
    }

    public static void onMessage(int what, Bundle bundle) {
        Log.d("FactoryState", "message " + what + " " + bundle);
    }
}
