package com.torbedor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final AppLifecycleManager INSTANCE = new AppLifecycleManager();

    private Application mApplication;
    private int mStartedCount;
    private Activity mTopActivity;

    public static AppLifecycleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (mApplication != null) {
            return;
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isForeground() {
        return mStartedCount > 0;
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTopActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mTopActivity == activity) {
            mTopActivity = null;
        }
    }
}
