/*
 * A ViewPager that stops intercepting touches while the shelf is in Edit_Normal mode, or while the
 * attached fragment shows its cover or edit panel, so those gestures reach the child views;
 * otherwise it pages normally. At construction it swaps ViewPager's private mScroller, via
 * reflection, for a ZYViewPagerScroller with a decelerate interpolator and a 400 duration, and
 * that sets the timing of page scrolls. The cover and panel check applies only after
 * setBookShelfFragment has been called.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.view.ZYViewPagerScroller;

import java.lang.reflect.Field;

import bookshelf.BookShelfManager;

/**
 * 书架编辑等状态下不拦截滑动事件，并替换 ViewPager 的 Scroller 以调整翻页时长
 */
public class FolderViewPager extends ViewPager {
    public float dragOffset;
    public BookShelfFragment bookShelfFragment;

    public ZYViewPagerScroller scroller;

    public FolderViewPager(Context context) {
        super(context);
        init(context);
        initScroller(context);
    }

    public FolderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initScroller(context);
    }

    private void init(Context context) {

    }

    private void initScroller(Context context) {
        try {
            // If this lookup throws, the exception is only logged, scroller stays null and the
            // pager keeps its own default scroller.
            Field cropScroller = ViewPager.class.getDeclaredField("mScroller");
            cropScroller.setAccessible(true);
            Interpolator interpolator = AnimationUtils.loadInterpolator(context, R.anim.interpolator_decelerate);// 获取Interpolator对象
            scroller = new ZYViewPagerScroller(context, interpolator);// 实例化自定义的Scroller对象
            scroller.setZYDuration(400);// 设置持续时间
            cropScroller.set(this, scroller);// 设置mScroller对象
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the event to the children, so no page swipe can start in this
        // mode.
        if (BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Edit_Normal)
            return false;

        // With no fragment set, this check is skipped and only the shelf mode can block
        // interception.
        if (bookShelfFragment != null && (bookShelfFragment.isCoverShown() || bookShelfFragment.isEditPanelShown()))
            return false;

        return super.onInterceptTouchEvent(ev);
    }

    public void setBookShelfFragment(BookShelfFragment fragment) {
        bookShelfFragment = fragment;
    }

    public void bindListener(BaseFAVFragment fragment) {
    }

}
