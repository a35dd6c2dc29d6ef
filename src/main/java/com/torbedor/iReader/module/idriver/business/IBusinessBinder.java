/*
 * Contract of the business module's binder: it builds reading widgets, takes click and exposure
 * reports for analytics strings and views, handles JavaScript actions and URLs from web pages, and
 * follows fragment resume, pause, destroy and refresh. It extends IBinder, so a Proxy can wrap it
 * the way AdProxy wraps IAdBinder.
 */
package com.torbedor.iReader.module.idriver.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.IBinder;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

public interface IBusinessBinder extends IBinder {

    IReadWidget getReadWidget(Activity activity, ViewGroup container);

    void onClick(String analytics);

    void onExpose(String analytics);

    void onExpose(String analytics, View view);

    void onPageFinish(String url);

    void setLogState(boolean enable);

    void stop(String adId);

    void init(Context context, String jsonString);

    void onJSExpose(String jsonParam, View view);

    void onJSVideoExpose(String jsonParam, View view);

    boolean onJSAction(JavascriptAction javascriptAction, String html, String js);

    boolean processUrl(String url);

    void onVideoExpose(String jsonParam, View view, int isWifiConnected);

    void terminateSDK();

    void setWebViewContainer(View archView, Bundle extras);

    void miaozhenJsExpose(JSONObject data);

    void onFragmentResume(BaseFragment fragment);

    void onFragmentPause(BaseFragment fragment);

    void onFragmentDestroy(BaseFragment fragment);

    void onFragmentRefresh(BaseFragment fragment, String data);
}
