/*
 * Drives a collapsing header from list scrolling. On each scroll it records the top and height of
 * the first visible row in itemInfos. While row 0 is still at the top, it moves headView at 90% of
 * the scroll distance, shrinks headIconView, and fades the toolbar background, tint, title and
 * titleBarView from transparent to opaque through updateTitleAlpha. Once the header has scrolled
 * out, it shows the full title. setTitleView and setHeadView must be called first, because
 * onScrollChanged returns early without a toolbar background and a head view.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.FloatRange;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;

import night.NightModeHelper;

public class CustomListView extends ListView implements OnThemeChangedListener {

    /**
     * Snapshot of a list row: its adapter position, its top edge in pixels relative to the list,
     * and its measured height.
     */
    public static class ListItemInfo {
        public int position;
        public int top;
        public int height;
    }

    public ListItemInfo currentItem;

    public Drawable toolbarBackground;
    public Drawable themeBackground;
    public Bitmap themeBitmap;
    public int themeColor;

    public HeadOffsetListener headOffsetListener;

    public ZYToolbar toolbar;
    public View titleBarView;
    public int statusHeight;
    public int titleColor;
    public int headCoverColor;
    public View headView;
    public View headIconView;
    public Paint paint;

    public boolean supportFontStatusColor;

    /**
     * Snapshots keyed by adapter position. An entry is reused and overwritten each time its
     * position is first visible again.
     */
    public ArrayMap<Integer, ListItemInfo> itemInfos = new ArrayMap<>();

    public float getHeadOffset() {
        return headOffset;
    }

    /**
     * Header collapse as a fraction from 0 to 1, where 1 means fully collapsed; showFullTitle
     * checks it.
     */
    public float headOffset = 0f;


    /**
     * 测量两个item之间的距离
     */
    private int distanceBetween(ListItemInfo fromMonitor, ListItemInfo lastMonitor) {
        // Both end positions must have entries in itemInfos, while rows in between without a
        // snapshot are skipped. Example: the lower position has top -10 and height 50, the higher
        // has top 0, one stored row between has height 40, and the divider is 2. That gives -10 +
        // 50 - 0 + 2 + (40 + 2) = 84, negated when fromMonitor's position is the larger one.
        int fromPosition = fromMonitor.position;
        int lastPosition = lastMonitor.position;
        int ret = 0;
        int min = fromPosition;
        int max = lastPosition;
        int sign = 1;
        if (fromPosition > lastPosition) {
            min = lastPosition;
            max = fromPosition;
            sign = -1;
        }
        ListItemInfo monitor1 = itemInfos.get(min);
        ListItemInfo monitor2 = itemInfos.get(max);
        ret = monitor1.top + monitor1.height - monitor2.top + getDividerHeight();
        for (int i = min + 1; i < max; i++) {
            ListItemInfo monitor = itemInfos.get(i);
            if (monitor != null) {
                ret += monitor.height + getDividerHeight();
            }
        }
        ret *= sign;
        return ret;
    }

    private void initTheme() {
        paint = new Paint();
        // A ColorDrawable is replaced by a new one of the same colour, and any other drawable by a
        // mutated copy from its constant state. The alpha changes in updateTitleAlpha therefore
        // act on the toolbar's own drawable, not on the shared theme background.
        if (ThemeUtil.getThemeBackground() instanceof ColorDrawable) {
            toolbarBackground = new ColorDrawable(((ColorDrawable) ThemeUtil.getThemeBackground()).getColor());
        } else {
            Drawable background = ThemeUtil.getThemeBackground();
            if (background != null && background.getConstantState() != null) {
                background = background.getConstantState().newDrawable().mutate();
            }
            toolbarBackground = background;
        }


        headCoverColor = ThemeManager.getInstance().getColor(R.color.theme_statusbar_background_color);
        // Outside night mode, the head cover colour is a fixed translucent black instead of the
        // theme's status bar colour.
        if (!NightModeHelper.isNightMode()) {
            headCoverColor = Color.parseColor("#66000000");
        }

        titleColor = ThemeManager.getInstance().getColor(R.color.theme_title_color);
    }

    public CustomListView(Context context) {
        super(context);
        initTheme();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTheme();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTheme();
    }

    /**
     * Replays onScrollChanged with unchanged scroll values, so the header and title are recomputed
     * without any real scroll.
     */
    public void refreshScroll() {
        int x = getScrollX();
        int y = getScrollY();
        onScrollChanged(x, y, x, y);
    }

    public void updateTitleAlpha(@FloatRange(from = 0.0, to = 1.0) float progress) {
        LOG.I("resetTitle", " progress" + progress);
        if (toolbar != null && toolbar.getBackground() != null) {
            // Progress 0.5 gives a background alpha of 127. The toolbar tint comes from
            // Util.getColor with progress, white and titleColor, and the title is shown for any
            // progress above 0.
            toolbar.getBackground().setAlpha((int) (255 * progress));
            toolbar.setColorFilter(Util.getColor(progress, Color.WHITE, titleColor));
            toolbar.setTitleVisible(progress > 0);

            if (headOffsetListener != null) {
                // The listener is called on every update, not only when visibility actually flips.
                headOffsetListener.onTitleVisibilityChanged(progress > 0);
            }
        }

        if (titleBarView != null) {
            titleBarView.setAlpha(progress);
        }
    }

    public void setHeadIconView(View headIconView) {
        this.headIconView = headIconView;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing happens until setTitleView has supplied a toolbar with a background and
        // setHeadView a head view.
        if (toolbar == null || toolbar.getBackground() == null) {
            return;
        }
        if (headView == null || getChildCount() == 0) {
            return;
        }
        int firstVisibleItem = getFirstVisiblePosition();
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        if (currentItem != null && firstVisibleItem == currentItem.position) {
            final int childCurrentTop = child.getTop();
            final int monitorCurrentTop = currentItem.top;
        }

        // The first visible row's snapshot is refreshed from its current view on every call.
        ListItemInfo current = itemInfos.get(firstVisibleItem);
        if (current == null) {
            current = new ListItemInfo();
            itemInfos.put(firstVisibleItem, current);
        }
        current.position = firstVisibleItem;
        current.height = child.getMeasuredHeight();
        current.top = child.getTop();

        // The first call only stores the baseline row and hides the title.
        if (currentItem == null) {
            currentItem = current;
            updateTitleAlpha(0f);
            return;
        }


        // currentItem moves to the new first visible row.
        if (firstVisibleItem != currentItem.position) {
            int offset = distanceBetween(current, currentItem);
            currentItem = current;
        }

        //当前条目就是第一条
        if (firstVisibleItem == 0) {
            //计算偏移高度
            int offset = -current.top;
            //如果偏移高度小于封面高度
            if (offset < headView.getMeasuredHeight()) {
                // Example with head height 600, toolbar height 150 and row top -225: offset is
                // 225, so headView moves down 202 (90% of 225, truncated). The icon scales to 1 -
                // 225/600 = 0.625 and moves up 112. headOffset is min(225 / 450, 1) = 0.5, so the
                // paint alpha is 127.
                int height = headView.getMeasuredHeight();
                float offsetPercent = (float) Math.abs(offset) / height;
                int tempOffset = (int) (-current.top * 0.90f);
                headView.setTranslationY(tempOffset);
                if (headIconView != null) {
                    float scale = 1 - offsetPercent;
                    headIconView.setScaleX(scale);
                    headIconView.setScaleY(scale);
                    headIconView.setTranslationY(current.top / 2);


                }
                // headOffset reaches 1 once offset equals the head height minus the toolbar
                // height, before the header has fully scrolled past. The min keeps it at 1 beyond
                // that point.
                headOffset = Math.min((float) offset / ((headView.getMeasuredHeight()) - toolbar.getMeasuredHeight()), 1);
                paint.setAlpha((int) (headOffset * 255));
                updateTitleAlpha(headOffset);
            } else {
                showFullTitle();
            }
        } else {
            // Any row other than 0 at the top means the header is out of view.
            showFullTitle();
        }

    }

    private void showFullTitle() {
        // Only the first call after a partial collapse applies the change; later scroll events do
        // nothing while headOffset stays at 1.
        if (headOffset < 1f) {
            headOffset = 1f;
            paint.setAlpha(255);
            updateTitleAlpha(1f);
        }
    }

    public void setHeadCoverColor(int headCoverColor) {
        this.headCoverColor = headCoverColor;
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        // A bitmap background keeps its bitmap; any other background takes the theme colour
        // instead. The paint alpha is then reapplied from headOffset and the title colour is
        // reloaded.
        themeBackground = ThemeUtil.getThemeBackground();
        if (themeBackground instanceof BitmapDrawable) {
            themeBitmap = ((BitmapDrawable) themeBackground).getBitmap();
        } else {
            themeColor = ThemeManager.getInstance().getColor(R.color.theme_color);
        }
        if (paint != null) {
            paint.setAlpha((int) (headOffset * 255));
        }

        titleColor = ThemeManager.getInstance().getColor(R.color.theme_title_color);
    }

    public void setTitleView(ZYToolbar toolbar, View titleBarView) {
        this.toolbar = toolbar;
        this.titleBarView = titleBarView;


        if (toolbar != null) {
            // The toolbar gets the copied background from initTheme, then starts fully transparent
            // with its title hidden.
            toolbar.setBackgroundDrawable(toolbarBackground);
        }

        updateTitleAlpha(0f);
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public interface HeadOffsetListener {
        void onTitleVisibilityChanged(boolean visible);
    }

    public void setOnHeadOffsetChangedListener(HeadOffsetListener headOffsetListener) {
        this.headOffsetListener = headOffsetListener;
    }

    public void setStatusHeight(int statusHeight) {
        this.statusHeight = statusHeight;
    }

    public void setSupportFontStatusColor(boolean supportFontStatusColor) {
        this.supportFontStatusColor = supportFontStatusColor;
    }
}
