/*
 * Hosts one pluggable tab drawable and passes every view event on to it. setTabType picks a
 * drawable by tab type and binds it to this view, onMeasure hands it the measured size, and onDraw
 * asks it to paint. Theme and red-point calls are forwarded too. Selecting the tab runs a 0-to-1
 * ValueAnimator whose value reaches the drawable through setProgress, which also redraws.
 * Deselecting cancels the animator and pins progress at 0. Every delegating method does nothing
 * while no drawable is set.
 */
package com.torbedor.iReader.ui.view.widget;

import ab.BookContent;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.LOG;

import fb.DefaultTabDrawable;
import fb.FirstTabDrawable;
import fb.LiveTabDrawable;
import fb.SecondTabDrawable;
import fb.SeventhTabDrawable;
import fb.SixthTabDrawable;
import fb.TabDrawable;
import fb.TabItemView;

public class MainTabBottomItemView extends View implements TabItemView, OnThemeChangedListener, BookContent {
    /**
     * Null until setTabType or setTabDrawable runs; the null checks below keep the view blank and
     * inert until then.
     */
    public TabDrawable tabDrawable;
    /**
     * Created lazily on first selection and reused afterwards; its listeners read tabDrawable at
     * callback time, so they follow a drawable swapped in later.
     */
    public ValueAnimator progressAnimator;

    public MainTabBottomItemView(Context context) {
        this(context, null);
    }

    public MainTabBottomItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabBottomItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startProgressAnimation() {
        if (tabDrawable == null) {
            return;
        }
        if (progressAnimator == null) {
            // Listeners are attached only here, once, so repeated selections do not stack
            // duplicate callbacks.
            progressAnimator = ValueAnimator.ofFloat(0, 1);
            progressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Start and end pin the exact bounds 0 and 1, so the drawable sees both
                    // endpoints even if no update frame lands exactly on them.
                    setProgress(0);
                    LOG.e("当前的的Drawable为：" + tabDrawable.getClass().getSimpleName() + "progress为：" + 0);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setProgress(1);
                    LOG.e("当前的的Drawable为：" + tabDrawable.getClass().getSimpleName() + "progress为：" + 1);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    setProgress((Float) valueAnimator.getAnimatedValue());
                }
            });
        }

        // Ending a running animation fires onAnimationEnd first, so progress briefly becomes 1
        // before the restart drops it back to 0.
        if (progressAnimator.isRunning()) {
            progressAnimator.end();
        }
        // The duration is read from the drawable's e() on every start, so a replaced drawable
        // brings its own timing.
        progressAnimator.setDuration(tabDrawable.e());
        progressAnimator.start();
    }

    @Override
    public void setRedPointType(int type) {
        //不需要具体实现
    }

    @Override
    public boolean hasRedPoint() {
        if (tabDrawable != null) {
            return tabDrawable.i();
        }
        // With no drawable installed, no red point is reported.
        return false;
    }

    @Override
    public boolean isSpecialTab() {
        return false;
    }

    public TabDrawable getTabDrawable() {
        return tabDrawable;
    }

    @Override
    public LiveTabDrawable getLiveTab() {
        if (tabDrawable instanceof LiveTabDrawable) {
            return (LiveTabDrawable) tabDrawable;
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabDrawable != null) {
            // The drawing order a, d, c is fixed here, and later calls paint over earlier ones.
            tabDrawable.a(canvas);
            tabDrawable.d(canvas);
            tabDrawable.c(canvas);

        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (tabDrawable != null) {
            // Runs after super.onMeasure has stored the measured size, so the drawable receives
            // the final width and height before the first onDraw.
            tabDrawable.o(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public void onThemeChanged(boolean fromPaint) {
        if (tabDrawable != null) {
            tabDrawable.onThemeChanged(fromPaint);

        }
    }

    public void setProgress(float progress) {
        if (tabDrawable != null) {
            // The animator's update listener also comes through here on every frame, so each frame
            // triggers a redraw.
            tabDrawable.j(progress);
            invalidate();
        }
    }

    @Override
    public void setRedPointShow(boolean showRedPoint) {
        if (tabDrawable != null) {
            tabDrawable.l(showRedPoint);
            invalidate();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (tabDrawable != null) {
            tabDrawable.k(selected);
        }
        if (selected) {
            startProgressAnimation();
        } else {
            // Cancelling an Android animator also fires onAnimationEnd, which sets progress to 1.
            // The setProgress(0) that follows must stay after the cancel so a deselected tab ends
            // at 0.
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
            setProgress(0);
            if (tabDrawable != null) {
                LOG.e("当前的的Drawable为：" + tabDrawable.getClass().getSimpleName() + "progress为：" + 0);
            }
        }
        if (tabDrawable != null) {
            tabDrawable.k(selected);
        }
    }

    public void setTabDrawable(TabDrawable tabDrawable) {
        this.tabDrawable = tabDrawable;
    }

    public void setTabType(int tabType, String name) {
        TabDrawable drawable;
        // Types 0, 1, 5, 6 and 7 get dedicated drawables; any other value, such as 2, 3, 4 or a
        // negative number, falls back to DefaultTabDrawable.
        switch (tabType) {
            case 0:
                drawable = new FirstTabDrawable();
                break;
            case 1:
                drawable = new SecondTabDrawable();
                break;
            case 5:
                drawable = new SixthTabDrawable();
                break;
            case 6:
                drawable = new SeventhTabDrawable();
                break;
            case 7://直播
                drawable = new LiveTabDrawable();
                // Only the type-7 tab receives this fixed view id.
                setId(R.id.id_main_bottom_tab_live);
                break;
            default://默认的一种
                drawable = new DefaultTabDrawable();
                break;
        }
        // The drawable is bound to this view and given its name before it is installed; no
        // invalidate or relayout is requested here.
        drawable.n(this);
        drawable.m(name);
        setTabDrawable(drawable);
    }
}
