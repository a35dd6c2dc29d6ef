/*
 * Stands in for the ad module: each IAdBinder call is forwarded to the binder that ProxyFactory
 * sets from the module registered as "pluginwebdiff_ad". Until a binder is set, or when no module
 * was found, calls that return a value give null and the void ones do nothing, so callers must
 * handle a null ad. The two extra getAdView overloads only reorder or default their arguments.
 */
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdBinder;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.ISplashView;

public class AdProxy extends Proxy<IAdBinder> implements IAdBinder {

    @Override
    public String getModuleId() {
        return "pluginwebdiff_ad";
    }

    /**
     * Overrides Proxy's transact, which always returns null, so Bundle transactions reach the ad
     * binder when there is one.
     */
    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        if (mBinder != null) {
            return mBinder.transact(bundle, callback);
        }
        return null;
    }

    @Override
    public IAdView getAdView(String position, Activity activity, Handler handler) {
        if (mBinder != null) {
            return mBinder.getAdView(position, activity, handler);
        }
        return null;
    }

    /**
     * The same call with the arguments in another order, for callers that pass the position last.
     */
    public IAdView getAdView(Activity activity, Handler handler, String position) {
        return getAdView(position, activity, handler);
    }

    /**
     * Passes a null Handler, so ads fetched this way get no handler.
     */
    public IAdView getAdView(String position, Activity activity) {
        return getAdView(position, activity, null);
    }

    @Override
    public IAdPosManager getAdPosManager(Activity activity, String position, Handler handler, Bundle extras) {
        if (mBinder != null) {
            return mBinder.getAdPosManager(activity, position, handler, extras);
        }
        return null;
    }

    @Override
    public ISplashView getSplashView(Activity activity, Handler handler) {
        if (mBinder != null) {
            return mBinder.getSplashView(activity, handler);
        }
        return null;
    }

    @Override
    public Bundle getPopExitWindowParams() {
        if (mBinder != null) {
            return mBinder.getPopExitWindowParams();
        }
        return null;
    }

    @Override
    public void onThemeChange() {
        if (mBinder != null) {
            mBinder.onThemeChange();
        }
    }

    @Override
    public void reportRewardVideoMonitor(String type, String position, String bookId, String requestId, long duration) {
        if (mBinder != null) {
            mBinder.reportRewardVideoMonitor(type, position, bookId, requestId, duration);
        }
    }

    @Override
    public void updateShowRewardVideoInterval(int type) {
        if (mBinder != null) {
            mBinder.updateShowRewardVideoInterval(type);
        }
    }
}
