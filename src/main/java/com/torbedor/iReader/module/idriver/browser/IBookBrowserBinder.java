/*
 * Declares the calls a book-store module must answer: building and toggling a message view,
 * creating plugin views for countdowns, chapter rewards, chapter recommendations and read signing,
 * and passing recommendation and bookshelf data as Bundles. BookBrowserProxy implements it by
 * forwarding each call to a loaded binder.
 */
package com.torbedor.iReader.module.idriver.browser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.IBinder;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.reject.VersionCode;

/**
 * 书城接口
 */
public interface IBookBrowserBinder extends IBinder {

    /**
     * 阅读消息View
     */
    void showMessageView(Bundle bundle);

    void hideMessageView(String url);

    View getMessageView(Context context, Handler mHandler);

    /**
     * 倒计时View
     */
    @VersionCode(7410000)
    IPluginView getCoinCountDownView(Context context, Handler handler, Bundle bundle, BackCallable backCallable);

    @VersionCode(7410000)
    IPluginView getChapterRewardView(Context context, Handler handler, Bundle bundle, BackCallable backCallable);

    void onThemeChange();

    @VersionCode(7421000)
    IPluginView getChapterRecommendView(Context context, Handler handler, BackCallable callable);

    @VersionCode(7421000)
    IPluginView getReadSignView(Context context, Handler handler, BackCallable backCallable);

    @VersionCode(7421000)
    void updateRecViewData();

    /**
     * showRecBookPos is the only data call here that returns a Bundle; through the proxy it yields
     * null when no binder is loaded.
     */
    @VersionCode(7421000)
    Bundle showRecBookPos(Bundle data);

    @VersionCode(7421000)
    void initNewRecBookData(Bundle data);

    @VersionCode(7421000)
    void notifyAddBookShelf(Bundle data);

}
