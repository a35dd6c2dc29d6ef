/*
 * Contract of the ad module's binder, which hands out ad views, position managers and splash views
 * for an activity and takes theme changes and reward-video reports. AdProxy implements it by
 * forwarding each call to a loaded binder.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.IBinder;

public interface IAdBinder extends IBinder {

    Bundle transact(Bundle bundle, Callback callback);

    IAdView getAdView(String position, Activity activity, Handler handler);

    IAdPosManager getAdPosManager(Activity activity, String position, Handler handler, Bundle extras);

    ISplashView getSplashView(Activity activity, Handler handler);

    Bundle getPopExitWindowParams();

    void onThemeChange();

    void reportRewardVideoMonitor(String type, String position, String bookId, String requestId, long duration);

    void updateShowRewardVideoInterval(int type);
}
