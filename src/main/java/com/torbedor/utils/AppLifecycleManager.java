/*
 * Singleton that registers itself for activity lifecycle callbacks on the first application passed
 * to init. Later init calls are ignored once mApplication is set, even when they pass another
 * application. Because init is synchronized, two concurrent first calls cannot both register.
 * Every callback body is empty, so the callbacks receive activity events but act on none of them.
 */
package com.torbedor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final AppLifecycleManager INSTANCE = new AppLifecycleManager();

    private Application mApplication;

    public static AppLifecycleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        // The non-null check is the only guard against registering twice with the same
        // application.
        if (mApplication != null) {
            return;
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
