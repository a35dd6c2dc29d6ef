/*
 * A ViewPager adapter that shows the pages of a ChapterPageList as CartoonPageView items. Each
 * page view is created on demand and bound to its PageInfo with the current reader and reload
 * listener. While attached, each view is registered with the shared Observable. reset clears the
 * list and rebuilds every page, and setPrimaryItem tracks the view on screen for getCurrentView.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import c5.CartoonReader;

import com.torbedor.iReader.cartoon.CartoonPaintHead.PageInfo;
import com.torbedor.iReader.cartoon.view.CartoonPageView;

import i5.ChapterAdapterBase;
import i5.ChapterPageList;

import java.util.Observable;

public class CartoonPagerAdaper extends PagerAdapter implements ChapterAdapterBase {

    private final Context mContext;
    private final CartoonPageView.ReloadListener mReloadListener;
    private final ChapterPageList mPages = new ChapterPageList();
    private CartoonReader mReader;
    private Observable mObservable;
    private CartoonPageView mCurrentView;

    public CartoonPagerAdaper(Context context, CartoonReader reader, CartoonPageView.ReloadListener reloadListener) {
        mContext = context;
        mReader = reader;
        mReloadListener = reloadListener;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view is itself the key object returned by instantiateItem, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so reset
        // and data changes never keep stale views.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CartoonPageView view = new CartoonPageView(mContext);
        // Only views created after setObservable are registered; views already shown are not added
        // later.
        if (mObservable != null) {
            mObservable.addObserver(view);
        }
        view.bind(mPages.get(position), mReader, mReloadListener);
        // Each created page also asks the page list to request the neighbouring chapter for that
        // position.
        mPages.requestNeighbourChapter(position, mReader, mReloadListener);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Unregistering here stops detached views from receiving further Observable updates.
        if (mObservable != null) {
            mObservable.deleteObserver((CartoonPageView) object);
        }
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentView = (CartoonPageView) object;
    }

    public CartoonPageView getCurrentView() {
        return mCurrentView;
    }

    public void showPage(PageInfo page, CartoonPageView view) {
        if (view != null) {
            view.bind(page, mReader, mReloadListener);
        }
    }

    @Override
    public ChapterPageList getPageList() {
        return mPages;
    }

    @Override
    public void reset() {
        mPages.reset();
        mCurrentView = null;
        notifyDataSetChanged();
    }

    @Override
    public void setReader(CartoonReader reader) {
        // The new reader is used only by views bound after this call.
        mReader = reader;
    }

    @Override
    public void setObservable(Observable observable) {
        mObservable = observable;
    }
}
