/*
 * Page-turn effect picker panel: build inflates the layout and tints it with the current theme,
 * and buildView wires the close button and four effect views, each tagged with its numeric effect
 * value and given the shared click listener. setPageItemSelector(int) then maps an effect value to
 * one of these views, marks it selected, dims options that are unavailable in landscape two-page
 * mode or for content that restricts scrolling, and records the choice as a user profile property.
 * setOnReadTypeClickListener must be called before build, because buildView copies the listener
 * reference onto the views at that moment.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import app.reader.popup.ThemeHelper;

import app.analytics.SensorsTracker;

import k8.BookContent;

import vip.VipManager;

public class WindowReadFlipMode extends WindowBase {
    /**
     * Only the three-argument constructor sets this; when it is null, scrolling is treated as
     * allowed.
     */
    public BookContent readState;
    public View pageEffectPageView;        // 仿真翻页
    public View pageEffectFullView;        // 覆盖翻页
    public View pageEffectScrollView;      // 滚动翻页
    public View pageEffectNullView;        // 无
    // 阅读翻页样式点击回调
    public View.OnClickListener onReadTypeClickListener;
    public boolean pageTurnEnabled = true;
    public boolean enableSettingSync;

    public WindowReadFlipMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadFlipMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowReadFlipMode(Context context, BookContent readState, boolean enableSettingSync) {
        super(context);
        this.readState=readState;
        this.enableSettingSync = enableSettingSync;
    }

    /**
     * The drawable has only a selected state, so an unselected option shows no background frame; a
     * missing parent or view is skipped without error.
     */
    private void setSelectedBackground(View mParent, int id) {
        if (mParent == null) {
            return;
        }
        View view = mParent.findViewById(id);
        if (view == null) {
            return;
        }
        StateListDrawable selected = new StateListDrawable();
        Drawable selectedGD = Util.getShapeRoundBg(Util.dipToPixel2(1), ThemeHelper.getThemeColor(1), Util.dipToPixel2(5), Color.TRANSPARENT);
        selected.addState( new int[]{ android.R.attr.state_selected },  selectedGD);
        view.setBackground( selected) ;
    }

    @Override
    public void build(int type)
    {
        super.build(type);
        enableAnimation();

        ViewGroup mParent = (ViewGroup) (mInflater.inflate(R.layout.pop_read_flip_mode, null));
        TextView tvScroll = mParent.findViewById(R.id.tv_flip_scroll);
        // Shown when the user lacks the "type_all" permission: a themed VIP icon is added to the
        // right of the scroll option's label.
        if (isShowAdFreeMode()) {
            Drawable drawable = this.getContext().getResources().getDrawable(R.drawable.ic_read_vip);
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // from its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvScroll.setCompoundDrawables(null, null, ThemeHelper.tintDrawable(drawable), null);
            tvScroll.setCompoundDrawablePadding(Util.dipToPixel2(2));
        }
        ThemeHelper.applyBackground(mParent);
        ThemeHelper.tintImageView((ImageView) mParent.findViewById(R.id.iv_close));
        ThemeHelper.tintTextView((TextView) mParent.findViewById(R.id.iv_title));
        ThemeHelper.tintTextView((TextView) mParent.findViewById(R.id.tv_flip_null));
        ThemeHelper.tintTextView(tvScroll);
        ThemeHelper.tintTextView((TextView) mParent.findViewById(R.id.tv_flip_full));
        ThemeHelper.tintTextView((TextView) mParent.findViewById(R.id.tv_flip_page));

        buildView(mParent);
        addButtom(mParent);
    }

    public void buildView(ViewGroup mViewGroup) {
        View mClose = mViewGroup.findViewById(R.id.iv_close);
        mClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });

        pageEffectPageView = mViewGroup.findViewById(R.id.pageturn_effect_page_id);
        pageEffectFullView = mViewGroup.findViewById(R.id.pageturn_effect_full_id);
        pageEffectScrollView = mViewGroup.findViewById(R.id.pageturn_effect_scroll_id);
        pageEffectNullView = mViewGroup.findViewById(R.id.pageturn_effect_null_id);

        setSelectedBackground(mViewGroup, R.id.iv_flip_page);
        setSelectedBackground(mViewGroup, R.id.iv_flip_full);
        setSelectedBackground(mViewGroup, R.id.iv_flip_scroll);
        setSelectedBackground(mViewGroup, R.id.iv_flip_null);

        // Tags hold the effect values parsed from string resources, the same values
        // setPageItemSelector(int) compares against; Integer.parseInt throws NumberFormatException
        // if a resource is not a plain integer.
        pageEffectPageView.setTag(Integer.parseInt(APP.getString(R.string.pageturn_effect_page_value)));
        pageEffectFullView.setTag(Integer.parseInt(APP.getString(R.string.pageturn_effect_full_value)));
        pageEffectScrollView.setTag(Integer.parseInt(APP.getString(R.string.pageturn_effect_scroll_value)));
        pageEffectNullView.setTag(Integer.parseInt(APP.getString(R.string.pageturn_effect_null_value)));

        // Listener reference is copied now; if it is still null here the options get no click
        // handling.
        pageEffectPageView.setOnClickListener(onReadTypeClickListener);
        pageEffectFullView.setOnClickListener(onReadTypeClickListener);
        pageEffectScrollView.setOnClickListener(onReadTypeClickListener);
        pageEffectNullView.setOnClickListener(onReadTypeClickListener);
    }

    public boolean isShowAdFreeMode() {
        return !VipManager.getInstance().hasPermission("type_all");
    }

    public void setOnReadTypeClickListener(View.OnClickListener listener) {
        this.onReadTypeClickListener=listener;
    }

    /**
     * In landscape with two-page mode enabled, the simulated-page option is selected whatever the
     * type, and nothing is tracked. Otherwise a scroll type is shown on the simulated-page option
     * when readState disallows scrolling, yet it is still reported as scroll; a type matching no
     * option changes no selection and reports nothing.
     */
    public void setPageItemSelector(int type)
    {
        String pageDes="";
        boolean isTwoPageViewMode = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration configuration = getResources().getConfiguration();
        boolean mTwoPage = configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (mTwoPage && isTwoPageViewMode) {
            setPageItemSelector(pageEffectPageView);
        } else {
            if (type == Integer.parseInt(APP.getString(R.string.pageturn_effect_page_value))) {
                pageDes = "仿真";
                setPageItemSelector(pageEffectPageView);
            } else if (type == Integer.parseInt(APP.getString(R.string.pageturn_effect_full_value))) {
                pageDes = "覆盖";
                setPageItemSelector(pageEffectFullView);
            } else if (type == Integer.parseInt(APP.getString(R.string.pageturn_effect_scroll_value))) {
                pageDes = "滑动";
                if (readState != null && (readState.isScrollUnsupported() || readState.isScrollRestricted())) {
                    setPageItemSelector(pageEffectPageView);
                } else {
                    setPageItemSelector(pageEffectScrollView);
                }
            } else if (type == Integer.parseInt(APP.getString(R.string.pageturn_effect_null_value))) {
                pageDes = "无";
                setPageItemSelector(pageEffectNullView);
            }
            if (!TextUtils.isEmpty(pageDes)) {
                SensorsTracker.setProfile("turning_page", pageDes);
            }
        }
    }

    /**
     * Every option is first deselected and given its off description, so afterwards only the given
     * view is selected, or none when view is null. Alpha 0.4 marks options as unavailable: all but
     * the simulated page in landscape two-page mode, otherwise only scroll when readState
     * disallows it.
     */
    public void setPageItemSelector(View view) {

        pageEffectPageView.setSelected(false);
        Util.setContentDesc(pageEffectPageView, "paging_effect_real/off");
        pageEffectFullView.setSelected(false);
        Util.setContentDesc(pageEffectFullView, "paging_effect_override/off");
        pageEffectScrollView.setSelected(false);
        Util.setContentDesc(pageEffectScrollView, "paging_effect_slide/off");
        pageEffectNullView.setSelected(false);
        Util.setContentDesc(pageEffectNullView, "paging_effect_none/off");

        boolean isTwoPageViewMode = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration configuration = getResources().getConfiguration();
        boolean mTwoPage = configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (mTwoPage && isTwoPageViewMode) {
            pageEffectFullView.setAlpha(0.4f);
            pageEffectScrollView.setAlpha(0.4f);
            pageEffectNullView.setAlpha(0.4f);
        } else {
            pageEffectFullView.setAlpha(1f);
            pageEffectScrollView.setAlpha(1f);
            pageEffectNullView.setAlpha(1f);
            if (readState != null && (readState.isScrollUnsupported() || readState.isScrollRestricted())) {
                pageEffectScrollView.setAlpha(0.4f);
            } else {
                pageEffectScrollView.setAlpha(1f);
            }
        }

        if (view != null) {
            view.setSelected(true);
        }
    }
}
