/*
 * Static entry point to the ad SDK. init() creates one proxy implementing IAdClient through
 * AdProxyFactory and stores it in instance. The builder and loadAd methods forward to that proxy,
 * so init() must run before them, and close() drops the proxy.
 */
package com.velrizo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.velrizo.sdk.adapter.AdProxyFactory;

public final class AdClient {

    public static final String TAG = "UNAD";

    public static String tmpData;

    /**
     * 广告客户端接口
     */
    public interface IAdClient {
        AdRequest.Builder makeAdRequestBuilder(Activity activity);

        AdRequest.Builder makeAdRequestBuilder(Context activity);

        void loadAd(AdRequest adRequest);
    }

    /**
     * 广告客户端实例
     */
    public static IAdClient instance;

    /**
     * Init Ad Sdk
     */
    public static void init(@NonNull Context context) {
        // The first check skips the lock on repeated calls. The second check, inside the lock,
        // makes sure that two threads passing the first check together still create only one
        // proxy.
        if (instance != null) {
            Log.e(TAG, "请勿重复初始化SDK");
            return;
        }
        synchronized (AdClient.class) {
            if (instance != null) {
                Log.e(TAG, "请勿重复初始化SDK");
                return;
            }
            instance = (IAdClient) AdProxyFactory.createAdProxy(IAdClient.class, context, false);
        }
    }

    //释放
    public static void close() {
        // Releases the proxy and clears instance, so a later init() creates a new proxy.
        if (instance != null) {
            AdProxyFactory.releaseProxy(instance);
            instance = null;
        }
    }

    /**
     * Logs and returns null when init() has not run or close() has cleared instance, so callers
     * must null-check the builder.
     */
    public static AdRequest.Builder makeAdRequestBuilder(@NonNull Activity context) {
        if (instance == null) {
            Log.e(TAG, "请先初始化SDK");
            return null;
        }
        return instance.makeAdRequestBuilder(context);
    }

    public static AdRequest.Builder makeAdRequestBuilder(@NonNull Context context) {
        if (instance == null) {
            Log.e(TAG, "请先初始化SDK");
            return null;
        }
        return instance.makeAdRequestBuilder(context);
    }

    /**
     * Without an instance the request is dropped after logging, and nothing is forwarded.
     */
    public static void loadAd(@NonNull AdRequest adRequest) {
        if (instance == null) {
            Log.e(TAG, "请勿先初始化SDK");
            return;
        }
        instance.loadAd(adRequest);
    }

}
