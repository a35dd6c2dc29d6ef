/*
 * Feeds a pager a fixed list of prebuilt views. A view is added to the container when its page is
 * needed and removed when the page is dropped, and each view serves as its own page key.
 */
package com.torbedor.iReader.cloud3.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CloudAdapterViewPager extends PagerAdapter {

    /**
     * Titles are matched by index, so a position past the fourth throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TITLES = {"书籍", "听书", "预约", "笔记本"};

    private final List<View> mPages;

    public CloudAdapterViewPager(List<View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
