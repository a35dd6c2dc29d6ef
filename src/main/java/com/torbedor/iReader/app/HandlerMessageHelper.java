/*
 * Holds an activity, a message callback and a host object, and lazily creates one main-looper
 * Handler that sends its messages to that callback. The lifecycle hooks are empty except
 * onDestroy, which drops pending work.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class HandlerMessageHelper<T> {

    public Activity mActivity;
    public Handler.Callback mCallback;
    public T mHost;
    private Handler mHandler;

    public HandlerMessageHelper(Activity activity, Handler.Callback callback, T host) {
        mActivity = activity;
        mCallback = callback;
        mHost = host;
    }

    public synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), mCallback);
        }
        return mHandler;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Passing null removes every pending callback and message; the handler itself is kept.
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
