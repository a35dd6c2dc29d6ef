/*
 * ViewPager whose pages are the non-decor children declared in its XML. Once inflation finishes,
 * it collects those children and installs an adapter that serves the same view objects. Every page
 * stays attached for the pager's lifetime.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class IreaderViewPager extends ViewPager {

    private final List<View> mPages = new ArrayList<>();

    public IreaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Decor children stay as ViewPager decorations and are not counted as pages.
            if (!lp.isDecor) {
                mPages.add(child);
            }
        }
        // A limit equal to the page count, with a minimum of 1, keeps every page inside the
        // offscreen window.
        setOffscreenPageLimit(Math.max(1, mPages.size()));
        setAdapter(new PagerAdapter() {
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
                // Pages declared in XML are already children of this pager, which is the
                // container, so they are only added when they have no parent. Adding a view that
                // already has a parent throws.
                if (page.getParent() == null) {
                    container.addView(page);
                }
                return page;
            }

            // Nothing is removed here, so pages stay attached and instantiateItem can hand back
            // the same view later.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });
    }
}
