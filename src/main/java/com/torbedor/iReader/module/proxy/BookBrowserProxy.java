/*
 * Stands in for the book-store binder by forwarding every interface call unchanged to mBinder, a
 * field inherited from Proxy, but only when mBinder is non-null. With no binder, the view
 * factories and showRecBookPos return null and the void calls do nothing. Callers must therefore
 * handle a null view or Bundle, because no exception is raised.
 */
package com.torbedor.iReader.module.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.module.idriver.browser.IBookBrowserBinder;

public class BookBrowserProxy extends Proxy<IBookBrowserBinder> implements IBookBrowserBinder {

    @Override
    public String getModuleId() {
        // Identifier string that getModuleId reports for this module; BusinessProxy returns its
        // own distinct value.
        return "pluginweb_bookbrowser";
    }

    @Override
    public IPluginView getCoinCountDownView(Context context, Handler handler, Bundle arguments, BackCallable backCallable) {
        // The null check is the only guard; arguments, including a null Bundle or callback, reach
        // the binder as given.
        if (mBinder != null) {
            return mBinder.getCoinCountDownView(context, handler, arguments, backCallable);
        }
        return null;
    }

    @Override
    public IPluginView getChapterRewardView(Context context, Handler handler, Bundle arguments, BackCallable backCallable) {
        if (mBinder != null) {
            return mBinder.getChapterRewardView(context, handler, arguments, backCallable);
        }
        return null;
    }

    @Override
    public void showMessageView(Bundle bundle) {
        if (mBinder != null) {
            mBinder.showMessageView(bundle);
        }
    }

    @Override
    public void hideMessageView(String key) {
        if (mBinder != null) {
            mBinder.hideMessageView(key);
        }
    }

    @Override
    public View getMessageView(Context context, Handler handler) {
        if (mBinder != null) {
            return mBinder.getMessageView(context, handler);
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
    public IPluginView getChapterRecommendView(Context context, Handler handler, BackCallable callable) {
        if (mBinder != null) {
            return mBinder.getChapterRecommendView(context, handler, callable);
        }
        return null;
    }

    @Override
    public IPluginView getReadSignView(Context context, Handler handler, BackCallable backCallable) {
        if (mBinder != null) {
            return mBinder.getReadSignView(context, handler, backCallable);
        }
        return null;
    }

    @Override
    public void updateRecViewData() {
        if (mBinder != null) {
            mBinder.updateRecViewData();
        }
    }

    @Override
    public Bundle showRecBookPos(Bundle data) {
        if (mBinder != null) {
            return mBinder.showRecBookPos(data);
        }
        return null;
    }

    @Override
    public void initNewRecBookData(Bundle data) {
        if (mBinder != null) {
            mBinder.initNewRecBookData(data);
        }
    }

    @Override
    public void notifyAddBookShelf(Bundle data) {
        if (mBinder != null) {
            mBinder.notifyAddBookShelf(data);
        }
    }

}
