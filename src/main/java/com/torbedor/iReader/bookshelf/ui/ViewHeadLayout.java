/*
 * Builds the bookshelf header as a FrameLayout holding one main child picked from feature flags: a
 * recommended-video view when BookContent reports rec video enabled, otherwise a task-reward view
 * in free mode, otherwise a digest layout, with an optional theme-driven decoration view on top.
 * rebuildChildren tears down and recreates these children, and translateViews slides them together
 * by a fraction of headHeight, which is fixed at construction. The disable flag both swallows
 * touches at this layout and is forwarded to the video view, including one created by a later
 * rebuild.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.sign.DigestLayout;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import shelf.BookContent;

public class ViewHeadLayout extends FrameLayout {

    public enum Status {
        STATUS_DEFAULT,
        STATUS_BOOK,
    }

    public DigestLayout digestLayout;
    public ShelfRecVideoParentView recVideoView;
    public BookReadTaskRewardView taskRewardView;
    public View decorationView;
    /**
     * Pixel distance the decoration sits above the header's bottom edge, subtracted from every
     * translation applied to it.
     */
    public int decorationTop;

    /**
     * Title bar height plus default top padding, plus the status bar height when the activity
     * draws under a transparent status bar; e.g. 100, 20 and 60 px give 180.
     */
    public int headHeight;
    public ActivityBase activity;
    public Status status = Status.STATUS_BOOK;

    /**
     * While true, onInterceptTouchEvent claims every touch so no child receives it.
     */
    public boolean disable;

    public ViewHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ViewHeadLayout(Context context) {
        super(context);
        initLayout(context);
    }

    private void setDefaultStatus() {
        status = Status.STATUS_DEFAULT;
    }

    private void initLayout(Context context) {
        // The context must be an ActivityBase, or this cast throws ClassCastException.
        activity = (ActivityBase) context;
        if (activity.isTransparentStatusBarAble()) {
            headHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height)
                    + getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding) + Util.getStatusBarHeight();
        } else {
            headHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height)
                    + getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding);
        }

        // Runs with disable still false, so a video view built here starts enabled.
        rebuildChildren(context);
    }

    public Status getStatus() {
        return status;
    }

    public void setScrollRatio(float ratio) {

    }

    /**
     * Only index 0 is checked; rebuildChildren adds the reward view first, so it is at index 0
     * when present.
     */
    public boolean hasTaskReward() {
        boolean value = false;
        if (getChildCount() > 0 && getChildCount() > 0) {
            View view = getChildAt(0);
            if (view instanceof BookReadTaskRewardView) {
                value = true;
            }
        }
        return value;
    }

    public void setRecVideoOffset(float value) {
        if (recVideoView != null) {
            recVideoView.setOffset(value);
        }
    }

    public void onRefresh() {
    }

    public void setStatusBook() {
        status = Status.STATUS_BOOK;
    }

    public void updateDecoration() {
        if (ThemeManager.getInstance().getBoolean(R.bool.has_shelf_header_decoration)) {
            // Recreated when never built or detached from this layout, so repeated calls add at
            // most one decoration.
            if (decorationView == null || decorationView.getParent() == null) {
                decorationView = new View(getContext());
                decorationTop = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_top);
                LayoutParams decorationParams = new LayoutParams(
                        ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_width),
                        ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_height));
                decorationParams.gravity = Gravity.CENTER_HORIZONTAL;
                addView(decorationView, decorationParams);
                // Same position translateViews gives at a transValue of 1.
                decorationView.setTranslationY(headHeight - decorationTop);
            }
            // Reapplied on every call, so an existing decoration picks up a changed theme
            // drawable.
            decorationView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.theme_shelf_header_decoration));
        } else if (decorationView != null && decorationView.getParent() != null) {
            removeView(decorationView);
            decorationView = null;
        }
    }

    public void translateViews(float transValue) {
        // Only values above 1 are clamped; smaller and negative values pass through. E.g.
        // headHeight 180 and transValue 0.5 move each child 90 px.
        if (transValue > 1) {
            transValue = 1;
        }

        if (digestLayout != null) {
            digestLayout.setTranslationY((int) (headHeight * transValue));
        }
        if (taskRewardView != null) {
            taskRewardView.setTranslationY((int) (headHeight * transValue));
        }
        if (recVideoView != null) {
            recVideoView.setTranslationY((int) (headHeight * transValue));
        }
        if (decorationView != null) {
            decorationView.setTranslationY((int) (headHeight * transValue) - decorationTop);
        }
    }

    public boolean shouldUseRecVideo() {
        // True exactly when whether a video view exists disagrees with the current BookContent
        // flag, meaning the children no longer match it.
        return (recVideoView != null && !BookContent.isRecVideoEnabled())
                || (recVideoView == null && BookContent.isRecVideoEnabled());
    }

    public void recVideoStart() {
        if (recVideoView != null) {
            recVideoView.start();
        }
    }

    public void recVideoStop() {
        if (recVideoView != null) {
            recVideoView.stop();
        }
    }

    public void recVideoPause() {
        if (recVideoView != null) {
            recVideoView.pause();
        }
    }

    public void recVideoResume() {
        if (recVideoView != null) {
            recVideoView.resume();
        }
    }

    public void recVideoDestroy() {
        if (recVideoView != null) {
            recVideoView.destroy();
        }
    }

    private int computeTopHeight() {
        if (BookContent.isRecVideoEnabled()) {
            return BookContent.getTopHeight();
        }
        // 30 dp in free mode, 25 dp otherwise; this value is subtracted from the shelf header
        // height to size the digest layout.
        return FreeControl.getInstance().isCurrentFreeMode() ?
                Util.dipToPixel(getContext(), 30) : Util.dipToPixel(getContext(), 25);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disable) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * 重置摘要布局的高度
     */
    public void updateLayoutParams() {
        if (digestLayout != null) {
            // A fresh LayoutParams replaces the old one; e.g. a 300 px header and 75 px top height
            // give a 225 px digest.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, BookSHUtil.getShelfHeaderHeight() - computeTopHeight());
            digestLayout.setLayoutParams(lp);
        }
    }

    /**
     * 头布局重置
     */
    public void rebuildChildren(Context context) {
        // The video view is released before removeAllViews detaches it.
        if (recVideoView != null) {
            recVideoView.release();
        }
        removeAllViews();

        // Cleared so null-checking methods skip views that were just removed.
        recVideoView = null;
        digestLayout = null;
        decorationView = null;
        // Computed once up front; only the digest branch uses it.
        int topH = computeTopHeight();
        if (BookContent.isRecVideoEnabled()) {
            recVideoView = new ShelfRecVideoParentView(context);
            // Carries the current disable state into the new video view.
            recVideoView.setDisable(disable);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int recMargin = APP.getResources().getDimensionPixelSize(R.dimen.shelf_rec_margin_hor);
            lp.leftMargin = lp.rightMargin = recMargin;
            addView(recVideoView, lp);
        } else {
            if (FreeControl.getInstance().isCurrentFreeMode()) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                taskRewardView = new BookReadTaskRewardView(context);
                // A negative top margin pulls the reward view up by 50 dp.
                layoutParams.topMargin = -Util.dipToPixel2(50);
                taskRewardView.setId(R.id.bookshelf_read_task_reward);
                addView(taskRewardView, layoutParams);
            } else {
                digestLayout = new DigestLayout(context);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, BookSHUtil.getShelfHeaderHeight() - topH);
                digestLayout.setId(R.id.bookshelf_sign);
                addView(digestLayout, lp);
            }
        }
        // Added after the main child, so the FrameLayout draws the decoration on top; the null
        // decorationView forces a new one.
        updateDecoration();
    }

    /**
     * 禁止一切动作
     *
     * @param disable true 禁止
     */
    public void setDisable(boolean disable) {
        // Stored so video views made by later rebuilds also receive it through rebuildChildren.
        this.disable = disable;
        if (recVideoView != null) {
            recVideoView.setDisable(disable);
        }
    }

    /**
     * 控制首次自动播放
     *
     * @param disable true 禁止
     */
    public void setDisableFirstAutoPlay(boolean disable) {
        // Not stored, so a video view created by a later rebuild does not get this setting.
        if (recVideoView != null) {
            recVideoView.setDisableFirstAutoPlay(disable);
        }
    }
}
