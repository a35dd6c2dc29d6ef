/*
 * Forwards business calls to mBinder, the binder inherited from Proxy, after logging a fixed
 * statistics group. Each forwarding method except init first calls StatisticsManager.trackGroup
 * with the same group id. It does so before the null check, so the event is recorded even when no
 * binder is loaded and the call goes nowhere. onClick and the two-argument onExpose also require
 * BookPresenter.canReport() to be true, but the one-argument onExpose does not. Without a binder,
 * boolean methods return false, getReadWidget returns null and void methods do nothing.
 */
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.business.IBusinessBinder;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

import x9.BookPresenter;

import z3.StatisticsManager;

public class BusinessProxy extends Proxy<IBusinessBinder> implements IBusinessBinder {

    @Override
    public String getModuleId() {
        // Module identifier reported for this binder; it differs from the book-store proxy's
        // value.
        return "pluginwebdiff_business";
    }

    @Override
    public IReadWidget getReadWidget(Activity activity, ViewGroup container) {
        // Tracking runs first, so the group is recorded whether or not a widget comes back; a null
        // return means no binder is loaded.
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            return mBinder.getReadWidget(activity, container);
        }
        return null;
    }

    @Override
    public void onClick(String analytics) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        // Click reporting needs both a binder and BookPresenter.canReport(). If either check fails
        // the click is dropped, but the tracking call above has already run.
        if (mBinder != null && BookPresenter.canReport()) {
            mBinder.onClick(analytics);
        }
    }

    @Override
    public void onExpose(String analytics) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        // Unlike the overload below, this exposure is forwarded without checking
        // BookPresenter.canReport().
        if (mBinder != null) {
            mBinder.onExpose(analytics);
        }
    }

    @Override
    public void onExpose(String analytics, View view) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        // The View-taking overload is gated by canReport(), like onClick.
        if (mBinder != null && BookPresenter.canReport()) {
            mBinder.onExpose(analytics, view);
        }
    }

    @Override
    public void onPageFinish(String url) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.onPageFinish(url);
        }
    }

    @Override
    public void setLogState(boolean enable) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.setLogState(enable);
        }
    }

    @Override
    public void stop(String adId) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.stop(adId);
        }
    }

    @Override
    public void init(Context context, String jsonString) {
        // init is the one forwarding method that skips the trackGroup call, so initialising
        // records no group event.
        if (mBinder != null) {
            mBinder.init(context, jsonString);
        }
    }

    @Override
    public void onJSExpose(String jsonParam, View view) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.onJSExpose(jsonParam, view);
        }
    }

    @Override
    public void onJSVideoExpose(String jsonParam, View view) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.onJSVideoExpose(jsonParam, view);
        }
    }

    @Override
    public boolean onJSAction(JavascriptAction javascriptAction, String html, String js) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        // The && short-circuits: with no binder this returns false without calling onJSAction. A
        // false result therefore means either that no binder is loaded or that the binder returned
        // false.
        return mBinder != null && mBinder.onJSAction(javascriptAction, html, js);
    }

    @Override
    public boolean processUrl(String url) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        // Same pattern as onJSAction: false when no binder is loaded, otherwise the binder's own
        // answer for the url.
        return mBinder != null && mBinder.processUrl(url);
    }

    @Override
    public void onVideoExpose(String jsonParam, View view, int isWifiConnected) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        // isWifiConnected is an int and is passed through unchanged; the proxy does not interpret
        // it.
        if (mBinder != null) {
            mBinder.onVideoExpose(jsonParam, view, isWifiConnected);
        }
    }

    @Override
    public void terminateSDK() {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.terminateSDK();
        }
    }

    @Override
    public void setWebViewContainer(View archView, Bundle extras) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.setWebViewContainer(archView, extras);
        }
    }

    @Override
    public void miaozhenJsExpose(JSONObject data) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.miaozhenJsExpose(data);
        }
    }

    /**
     * Fragment lifecycle calls (resume, pause, destroy, refresh) are forwarded one to one; the
     * proxy keeps no record of which fragments it has seen.
     */
    @Override
    public void onFragmentResume(BaseFragment fragment) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.onFragmentResume(fragment);
        }
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.onFragmentPause(fragment);
        }
    }

    @Override
    public void onFragmentDestroy(BaseFragment fragment) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.onFragmentDestroy(fragment);
        }
    }

    @Override
    public void onFragmentRefresh(BaseFragment fragment, String data) {
        StatisticsManager.getInstance().trackGroup("group_id_before_using_businessproxy");
        if (mBinder != null) {
            mBinder.onFragmentRefresh(fragment, data);
        }
    }

}
