/*
 * Defines a page indicator that follows a ViewPager's page changes, can be bound at an initial
 * position, moves to items and forwards changes to another listener.
 */
package com.torbedor.iReader.ui.view.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
