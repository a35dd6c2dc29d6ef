/*
 * Shows a personal "mine" screen with a header, an account line with a recharge button, and a list
 * of item rows that open other pages through the presenter. The presenter drives the screen by
 * calling the bind methods, which choose between the loaded, loading and logged-out states. The
 * mActivated flag is true only between onResume and onPause. It gates item clicks, two of the
 * header callbacks, the one-time guide and restarting the wave animation after a theme change. A
 * theme change rebuilds the backgrounds and recolors the rows.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MinePresenter;
import com.torbedor.iReader.ui.view.mine.AccountLineView;
import com.torbedor.iReader.ui.view.mine.MineHeadView;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

import model.MeData;

public class MineFragment extends BaseFragment<MinePresenter> implements
        View.OnClickListener, ItemLineView.OnItemCheckedListener,
        MineHeadView.OnHeadClickListener, OnThemeChangedListener {

    /**
     * Set in onResume and cleared in onPause; the guide runnable, onClick, login and openCenter
     * read it to ignore input or skip work while the fragment is not in the foreground.
     */
    private boolean mActivated;

    private ItemLineView mMessage;
    private AccountLineView mAccount;
    private ItemLineView mVouchers;
    private ItemLineView mVip;
    private ItemLineView mMyBooks;
    private ItemLineView mSetting;
    private ItemLineView mLike;
    private ItemLineView mNightMode;
    private ItemLineView mHelp;
    private ItemLineView mSatisfaction; //满意度调查
    private MineHeadView mHeadView;
    private View mRootView;
    private GuideUI mGuideUI;

    private ScrollView mScrollView;

    public MineFragment() {
        // The presenter is created once per fragment instance and given this fragment as its view.
        setPresenter(new MinePresenter(this));
    }

    /**
     * Needs onCreateView to have run first, because mMessage is only looked up there.
     */
    public void bindRedView(boolean show) {
        mMessage.showRedPoint(show);
    }

    /**
     * The header gets an animated WaveDrawable in the theme's wave color when the theme's
     * waveAnimate flag is set, or else the theme's static header drawable. On API 19 and below the
     * header is also switched to a software layer.
     */
    private void setViewBackgorund() {
        mRootView.findViewById(R.id.scroll_content).setBackgroundDrawable(ThemeUtil.getContentBackground());
        Drawable drawable;
        if (ThemeManager.getInstance().getBoolean(R.bool.waveAnimate)) {
            drawable = new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color));
        } else {
            drawable = ThemeManager.getInstance().getDrawable(R.drawable.scroll_header_background);
        }
        if (Build.VERSION.SDK_INT <= 19) {
            ViewCompat.setLayerType(mHeadView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
        mHeadView.setBackgroundDrawable(drawable);
    }

    /**
     * Runs only when GuideHelper.needShowGuide accepts "guide11". The work is posted to mAccount
     * so it runs after layout, when the measured height is known.
     */
    private void showGuide() {
        if (GuideHelper.needShowGuide("guide11", 1002)) {
            mAccount.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mAccount.getLocationInWindow(location);
                    // Gives the vertical center of the account row, less the status bar height.
                    // For example, a window y of 500, a status bar of 60 and a height of 120 give
                    // 500 - 60 + 60 = 500.
                    location[1] = location[1] - Util.getStatusBarHeight();
                    location[1] = location[1] + mAccount.getMeasuredHeight() / 2;
                    // If the fragment was paused before the runnable ran, the guide is stored as
                    // shown and is not displayed.
                    if (!mActivated) {
                        SPHelperTemp.getInstance().setBoolean("guide11", true);
                        return;
                    }
                    if (mGuideUI == null)
                        mGuideUI = new GuideUI();
                    mGuideUI.show(getActivity(), getView(), location, "guide11");
                }
            });
        }
    }

    /**
     * Static header drawables are left alone; only a WaveDrawable background is animated.
     */
    private void startWaveAnimaion() {
        if (mHeadView.getBackground() != null && mHeadView.getBackground() instanceof WaveDrawable) {
            ((WaveDrawable) (mHeadView.getBackground())).startAnimation();
        }
    }

    public void bindView(MeData meData) {
        mHeadView.bindData(meData.userInfo);
        // For example, readCoin 120 and voucher 3 give "120阅饼/3代金券".
        updateAccount(meData.account.readCoin + "阅饼/" + meData.account.voucher + "代金券");
        mVip.setDesc(meData.vip.desc);
        // When loaded, the vouchers row has no description; the loading and logged-out states show
        // the default vouchers text instead.
        mVouchers.setDesc("");
    }

    public void bindLoadingView() {
        mHeadView.showLoading();
        updateAccount("");
        mVip.setDesc("");
        mVouchers.setDesc(getString(R.string.mine_desc_vouchers));
    }

    public void bindUnLoginView() {
        mHeadView.showUnLogin();
        updateAccount("");
        mVip.setDesc("");
        mVouchers.setDesc(getString(R.string.mine_desc_vouchers));
        // Unlike the loading state, logging out also hides the message red point.
        bindRedView(false);
    }

    public void refreshAvatar() {
        // The avatar refresh is deferred through the fragment's handler rather than run inside
        // this call.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mHeadView.refreshAvatar();
            }
        });
    }

    public void bindLoginView() {
        mHeadView.showLogin();
    }

    public void bindNightMode(boolean open, boolean isAnima) {
        mNightMode.setChecked(open, isAnima);
    }

    public void bindTimeTody(int time) {
        mHeadView.setReadTime(time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated, its children looked up and the status bar padding added only
        // once; later onCreateView calls reuse the cached view and the fields bound to it.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_me, container, false);
            mScrollView = mRootView.findViewById(R.id.scrollView);
            mMessage = mRootView.findViewById(R.id.me_list_item_msg);
            mAccount = mRootView.findViewById(R.id.me_list_item_account);
            mVouchers = mRootView.findViewById(R.id.me_list_item_vouchers);
            mVip = mRootView.findViewById(R.id.me_list_item_vip);
            mMyBooks = mRootView.findViewById(R.id.me_list_item_mybooks);
            mSetting = mRootView.findViewById(R.id.me_list_item_setting);
            mLike = mRootView.findViewById(R.id.me_list_item_like);
            mNightMode = mRootView.findViewById(R.id.me_list_item__nightmode);
            mHelp = mRootView.findViewById(R.id.me_list_item_help);
            mHeadView = mRootView.findViewById(R.id.me_head_view);
            mSatisfaction = mRootView.findViewById(R.id.mine_satisfaction);
            mMessage.setItemListener(this);
            mAccount.setOnClickListener(this);
            mVouchers.setItemListener(this);
            mVip.setItemListener(this);
            mMyBooks.setItemListener(this);
            mSetting.setItemListener(this);
            mLike.setItemListener(this);
            mNightMode.setItemListener(this);
            mHelp.setItemListener(this);
            mSatisfaction.setItemListener(this);
            mHeadView.setHeadClickListener(this);//头像点击事件
            ViewGroup scroll_content = mRootView.findViewById(R.id.scroll_content);
            scroll_content.setClipToPadding(true);

            //增加一个padding的高度
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                // Because this sits inside the null check, the status bar height is added to the
                // top padding only once, even when the view is reused.
                mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop() + Util.getStatusBarHeight(), mScrollView.getPaddingRight(), mScrollView.getPaddingBottom());
            }
        }

        // Runs on every onCreateView, so a reused root view picks up the current theme.
        setViewBackgorund();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startWaveAnimaion();
        // The flag is set before showGuide so that the posted guide runnable finds the fragment
        // active when it runs.
        mActivated = true;
        showGuide();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes any guide runnable that is still pending mark the guide as shown
        // instead of displaying it.
        mActivated = false;
        if (mGuideUI != null) {
            mGuideUI.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // mHeadView is still null if the view was never created.
        if (mHeadView != null) {
            mHeadView.release();
        }
        super.onDestroy();
    }

    private void invalidateItemViewColor() {
        mNightMode.onThemeChanged(true);
        mVouchers.onThemeChanged(true);
        mMessage.onThemeChanged(true);
        mVip.onThemeChanged(true);
        mMyBooks.onThemeChanged(true);
        mSetting.onThemeChanged(true);
        mLike.onThemeChanged(true);
        mHelp.onThemeChanged(true);
        mAccount.onThemeChanged(true);
    }

    @Override
    public void onThemeChanged(boolean changeNight) {
        super.onThemeChanged(changeNight);
        mHeadView.refreshTheme();
        setViewBackgorund();
        invalidateItemViewColor();
        // setViewBackgorund may have put a new WaveDrawable on the header, so it is started only
        // while the fragment is in the foreground.
        if (mActivated) {
            startWaveAnimaion();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks while inactive, and clicks that Util.inQuickClick(200) reports as repeats,
        // perform no action. Every path still calls trackViewOnClick exactly once.
        if (mActivated) {
            if (Util.inQuickClick(200)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (v == mMessage) {
                mPresenter.jumpToMessageCenter();
                // The red point is cleared locally as soon as the message center is opened.
                mMessage.clearRedPoint();
            } else if (v == mAccount) {
                mPresenter.jumpToAccount();
            } else if (v == mVouchers) {
                mPresenter.jumpToVouchers();
            } else if (v == mVip) {
                mPresenter.jumpToVIP();
            } else if (v == mMyBooks) {
                mPresenter.jumpToAllBooks();
            } else if (v == mSetting) {
                mPresenter.jumpToSetting();
            } else if (v == mLike) {
                mPresenter.jumpToPrefer();
            } else if (v == mNightMode) {
                // Tapping the row asks the presenter to decide the new mode. Toggling the switch
                // itself goes through onCheckedChanged with the new state.
                mPresenter.checkNightMode();//点击按钮进来
            } else if (v == mHelp) {
                mPresenter.jumpToHelp();
            } else if (v == mSatisfaction) {
                mPresenter.jumpToSatisfaction();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * A new recharge listener is built on every call. It is not gated by mActivated: it reports a
     * click event tagged page_type=mine and cli_res_type=recharge, then opens recharge.
     */
    private void updateAccount(String body){
        mAccount.setAccountInfo(body, "充值", new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ArrayMap<String, String> defaultMap = new ArrayMap<>();
                defaultMap.put("page_type", "mine");
                defaultMap.put("cli_res_type", "recharge");
                PluginRely.clickEvent(defaultMap, true, null);
                mPresenter.jumpToRecharge();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onCheckedChanged(View v, boolean isChecked) {
        if (v == mNightMode) {
            mPresenter.checkNightMode(isChecked);//点击开关直接进来
        }
    }

    @Override
    public void login() {//头像区域点击
        // Header taps are ignored while the fragment is not active.
        if (!mActivated) return;
        mPresenter.login();
    }

    @Override
    public void openCenter() {//头像区域点击
        if (!mActivated) return;
        mPresenter.jumpToCenter();
    }

    @Override
    public void openLv() {//头像区域点击
        // Unlike login and openCenter, this callback does not check mActivated.
        mPresenter.jumpToLv();
    }

    public void scrollToTop() {
        // Jumps straight to the top without animating the scroll.
        mScrollView.scrollTo(0, 0);
    }
}
