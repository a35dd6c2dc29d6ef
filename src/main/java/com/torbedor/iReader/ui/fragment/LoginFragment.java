/*
 * Hosts the account screens (login, phone binding, new-device verification and password change),
 * each built by inflating a different layout into the same ViewStub and wiring the shared listener
 * fields to child views. Those listeners forward to the LoginPresenter created in onAttach. On the
 * login screen a non-scrolling ZYViewPager holds mViewDefaultWX at index 0 and mViewPcode at index
 * 1, and mTabIndex records the index last passed to switchViewPage. Login requests pass two gates:
 * a confirm dialog while isShowConfirmLogin is true and the request did not come from
 * goToContinueLogin, then a privacy dialog until the presenter reports agreement. Call one
 * show...View method per view: a ViewStub can be inflated only once and then leaves the hierarchy,
 * so a second findViewById for it returns null.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import android.app.AlertDialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.Login.ui.ChangePwdListener;
import com.torbedor.iReader.account.Login.ui.ForgetPwdListener;
import com.torbedor.iReader.account.Login.ui.LoginViewBase;
import com.torbedor.iReader.account.Login.ui.LoginViewChangePwdByPwd;
import com.torbedor.iReader.account.Login.ui.LoginViewDefaultWX;
import com.torbedor.iReader.account.Login.ui.LoginViewPassword;
import com.torbedor.iReader.account.Login.ui.LoginViewPcode;
import com.torbedor.iReader.account.Login.ui.MultiPlatformLogin;
import com.torbedor.iReader.account.Login.ui.ThirdLoginClickListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.DevicePhoneUtil;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.LoginPresenter;
import com.torbedor.iReader.ui.view.PrivacyDialogView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

import e8.BookOpener;

import listener.LoginListener;
import listener.PcodeListener;

public class LoginFragment extends BaseFragment<LoginPresenter> {
    /**
     * Page index of mViewDefaultWX in the login pager; isWeiXinLogin and backPressedHandle test
     * for it.
     */
    public static final int TAB_QUICK_LOGIN_BY_PHONE = 0; //默认 ，微信一键登录和手机验证码登录
    /**
     * Page index of mViewPcode, the verification-code view, in the login pager; isPhoneLogin
     * returns true for it.
     */
    public static final int TAB_ACCOUNT_PWD_LOGIN = 1;
    private static String TAG = "LoginFragment";
    private ZYViewPager mViewPager;
    private LoginViewDefaultWX mViewDefaultWX; // 微信快速登录
    private LoginViewPcode mViewPcode;            // 手机验证码登录
    private LoginViewPassword mViewPassword;
    /**
     * Second page of the change-password pager, after mViewPcode; it reports through
     * mChangePwdListener.
     */
    private LoginViewChangePwdByPwd mViewChangePwdByPdw;
    private View mRootView;
    /**
     * Only showDefault changes it, hiding it with GONE.
     */
    private View mSpace;// 占位视图
    /**
     * Assigned only in showLoginView and released in onDestroy; showPhoneLogin uses it without a
     * null check, so it must follow showLoginView.
     */
    private MultiPlatformLogin mMultiPlatformLogin;
    /**
     * Changed only by switchViewPage; onPageSelected leaves it alone. So getTabIndex,
     * tryExposeLoginView and resetLoginViewExposeStatus read the last requested tab, not
     * necessarily the visible page.
     */
    private int mTabIndex;
    /**
     * Set true only by the two new-device screens; enableGesture returns it.
     */
    private boolean mEnableGesture = false;
    private TextView mNewDeviceTip;
    private TextView mNewDeviceVerifyTip;
    private TextView mNewDeviceNoPhoneTip;


    /**
     * Set true by goToContinueLogin so the resumed login skips the confirm dialog. No line here
     * sets it back from true, so it stays true for the fragment's life.
     */
    private boolean isFromGoToContinue = false;// 是否从继续登录进入登录页的

    /**
     * Given to every LoginViewPcode built here; each view calls it with its LoginType, platform
     * and name.
     */
    private LoginListener mLoginListener = new LoginListener() {// 点击按钮时进行的一系列操作

        @Override
        public void onLogin(LoginType loginType, String platform, String name) {
            // While this holds, no login runs yet: the confirm dialog's key 11 calls
            // goToContinueLogin, which sets the flag and re-enters through submit or loginByThird.
            if (isFromGoToContinue != true && isShowConfirmLogin() == true) {
                isFromGoToContinue = false;
                showConfirmLogin(loginType);
            } else {
                // The click event is recorded before the agreement check, so a tap counts even
                // when the privacy dialog interrupts it.
                mPresenter.clickLoginButtonEvent(loginType);
                // 是否同意用户协议
                if (checkIsAgreeUserAgreement(loginType)) {
                    // Reached only after agreement; otherwise showPrivacyDialog hands the same
                    // loginType to LoginPrivacyConfirmListener.
                    mPresenter.onClickSubimt(loginType, platform, name, "");
                }
            }
        }
    };
    private ForgetPwdListener mForgetPwdListener = new ForgetPwdListener() {
        @Override
        public void onForgetPwd() {
            mPresenter.onClickForget();
        }
    };
    private PcodeListener mGetPcodeListener = new PcodeListener() {
        @Override
        public void onGetPcode(String number, int type) {
            mPresenter.onClickGetPcode(number, type);
        }
    };
    private ThirdLoginClickListener mThirdLoginClickListener = new ThirdLoginClickListener() {
        @Override
        public void onThirdLogin(LoginType type) {
            // 200 ms debounce: a second tap inside that window is dropped before any event is
            // logged.
            if (Util.inQuickClick(200)) {
                return;
            }
            mPresenter.clickLoginButtonEvent(type);
            loginByThird(type);
        }
    };
    private ChangePwdListener mChangePwdListener = new ChangePwdListener() {
        @Override
        public void onChangePwd(String number, String oribernumber) {
            mPresenter.onClickChangePWD(number, oribernumber);
        }
    };

    /**
     * Returns true only when a presenter exists and reports agreement; with a null presenter or no
     * agreement it opens the dialog and returns false, and callers stop there.
     */
    private boolean checkIsAgreeUserAgreement(LoginType loginType) {
        if (mPresenter != null && mPresenter.isAgreePrivacyState()) {
            return true;
        }
        showPrivacyDialog(loginType);
        return false;
    }

    /**
     * Shared path for third-party buttons, dealLoginAction, goToContinueLogin and the delayed
     * login in showLoginView. It runs the confirm gate, then the agreement gate.
     */
    private void loginByThird(LoginType type) {
        if (isFromGoToContinue != true && isShowConfirmLogin() == true) {
            isFromGoToContinue = false;
            showConfirmLogin(type);
        } else {
            // PlatformPhone skips the agreement check entirely and goes straight to the presenter.
            if (type == LoginType.PlatformPhone) {
                mPresenter.onClickPlatform(type);
                return;
            }
            if (checkIsAgreeUserAgreement(type)) {
                mPresenter.onClickPlatform(type);
            }
        }
    }

    /**
     * Copies args into a new Bundle, so keys the caller adds later do not reach the fragment; null
     * args leave the arguments unset.
     */
    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        if (args != null) {
            Bundle bundle = new Bundle();
            bundle.putAll(args);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Makes the first occurrence of each bare phrase clickable and colours the bracketed form. For
     * text "x《隐私政策》", indexOf gives 2 for the bare phrase, so the click span covers 2..6, while
     * the bracketed phrase starts at 1 and its colour span covers 1..7, brackets included.
     */
    private void setLinkTxt(String string, TextView contentView) {
        SpannableStringBuilder style = new SpannableStringBuilder(string);
        final String weixinNo = "隐私政策";
        final String qqNo = "用户协议";
        int weixinNoStartindex = string.indexOf(weixinNo);
        int qqNoStartIndex = string.indexOf(qqNo);

        final String weixinNo2 = "《隐私政策》";
        final String qqNo2 = "《用户协议》";
        int weixinNoStartindex2 = string.indexOf(weixinNo2);
        int qqNoStartIndex2 = string.indexOf(qqNo2);
        // One ARGB colour is shared by both click spans' link paint and both colour spans.
        int linkColor = Color.parseColor("#FF222222");

        //《隐私政策》
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Default-interval debounce, so a double tap opens the page once.
                if (Util.inQuickClick()) {
                    return;
                }
                // With no current activity the tap does nothing.
                if (APP.getCurrActivity() != null) {
                    BookOpener.openUrl(APP.getCurrActivity(), URL.URL_PRIVACY_AGREEMENT, null, -1, true);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // linkColor is set before super, because ClickableSpan.updateDrawState paints with
                // ds.linkColor and turns underline on. The underline is then switched off after
                // it.
                ds.linkColor = linkColor;
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Click span on the bare phrase, colour span on the bracketed one; the text is set once,
        // so the inclusive flags only matter if it is edited.
        style.setSpan(clickableSpan, weixinNoStartindex, weixinNoStartindex + weixinNo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(linkColor), weixinNoStartindex2, weixinNoStartindex2 + weixinNo2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //《用户协议》
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    BookOpener.openUrl(APP.getCurrActivity(), URL.URL_USE_PROTOCOL, null, -1, true);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = linkColor;
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        style.setSpan(clickableSpan2, qqNoStartIndex, qqNoStartIndex + qqNo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(linkColor), qqNoStartIndex2, qqNoStartIndex2 + qqNo2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the pressed background.
        contentView.setText(style);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Builds a dialog the user cannot dismiss with the back key or an outside touch, so only the
     * PrivacyDialogView buttons end it. LoginPrivacyConfirmListener gets this fragment, the dialog
     * and the pending loginType.
     */
    private void showPrivacyDialog(LoginType loginType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        PrivacyDialogView contentView = new PrivacyDialogView(APP.getAppContext());
        contentView.setContent("", "不同意", "同意并登录");
        setLinkTxt(APP.getString(R.string.login_privacy_dialog_tips_new), contentView.getContentView());
        builder.setView(contentView);
        final AlertDialog ad = builder.create();
        contentView.setConfirmListener(new LoginPrivacyConfirmListener(this, ad, loginType));
        ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key; every other key falls through.
                if (KeyEvent.KEYCODE_BACK == keyCode) { // 返回键不可用
                    return true;
                }
                return false;
            }
        });
        ad.setCanceledOnTouchOutside(false);
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // The width is set after show, at 80% of DisplayWidth: for 1080 px that is (int)864.0 =
        // 864 px.
        ad.show();
        WindowManager.LayoutParams params = ad.getWindow().getAttributes();
        params.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        ad.getWindow().setAttributes(params);
        // True while the dialog is up; the dismiss listener clears it whichever button closed the
        // dialog.
        GlobalFieldRely.isShowingGlobalDialog = true;
        if (mPresenter != null) {
            mPresenter.dialogAgreePrivacyEvent("popup_Window", mPresenter.getButtonNameByLoginType(loginType), "登录页隐私协议弹窗", null);
        }
    }

    /**
     * Fills the code, clears the message and submits at once. mViewPcode must already be set by
     * one of the show methods.
     */
    public void autoFillPcode(String s) {
        mViewPcode.setSMSCode(s);
        mViewPcode.setPcodeMsg(false, true, "");
        mViewPcode.submit();
    }

    public void autoFillPhoneNum(String number) {
        if (mViewPassword != null) {
            mViewPassword.setPhoneNum(number);
        }
    }

    /**
     * 微信登录页时交由其处理返回键
     */
    public boolean backPressedHandle() {
        // Only page 0 gets special back handling; false lets the caller handle the key.
        if (isWeiXinLogin()) {
            if (mViewDefaultWX == null) {
                return false;
            } else {
                return mViewDefaultWX.handleBackPress();
            }

        }

        return false;
    }

    public void clearRootBackground() {
        if (mRootView != null) {
            mRootView.setBackground(null);
        }
    }

    /**
     * Phone submits the code view; every other type goes through loginByThird and its confirm and
     * agreement gates.
     */
    public void dealLoginAction(LoginType loginType) {
        if (loginType == LoginType.Phone) {
            mViewPcode.submit();
        } else {
            loginByThird(loginType);
        }
    }

    @Override
    public boolean enableGesture() {
        return mEnableGesture;
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.login_fragment_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.login_fragment_title);
    }

    public int getTabIndex() {
        return mTabIndex;
    }

    /**
     * Called by the confirm dialog. The flag is set first so the re-entered path skips the dialog
     * and runs the login.
     */
    public void goToContinueLogin(LoginType type) {
        isFromGoToContinue = true;
        if (type == LoginType.Phone) {
            mViewPcode.submit();
        } else {
            loginByThird(type);
        }
    }

    public boolean isPhoneLogin() {
        return mTabIndex == TAB_ACCOUNT_PWD_LOGIN;
    }

    /**
     * True only when PrivilegeControl reports the privilege and PluginRely reports no successful
     * login.
     */
    public boolean isShowConfirmLogin() {
        boolean isShow = false;
        isShow = PrivilegeControl.getInstance().hasPrivilege(false);
        if (isShow == true) { // 登录了之后不在显示提示弹窗
            isShow = !PluginRely.isLoginSuccess();
        }
        return isShow;
    }

    public boolean isWeiXinLogin() {
        return mTabIndex == TAB_QUICK_LOGIN_BY_PHONE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setPresenter(new LoginPresenter(this));
    }

    @Override
    public boolean onBackPress() {
        return mPresenter.onBackPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.account_main, null);
        mSpace = mRootView.findViewById(R.id.account_space);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMultiPlatformLogin != null) {
            mMultiPlatformLogin.release();
        }
        if (mViewPcode != null) {
            mViewPcode.stopCountDown();
            mViewPcode.clearFocus();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (data != null && mViewPassword != null) {
            mViewPassword.setPhoneNum(data.getStringExtra("phone"));
        }
    }

    @Override
    public void onNavigationClick(View v) {
        mPresenter.onClickBack();
    }

    @Override
    public void onResume() {
        mPageType = "登录页面";
        mPage = "登录页面";
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mViewPager != null) {
            outState.putInt("index", mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A bundle without "index" yields 0, the first page.
        if (savedInstanceState != null) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(savedInstanceState.getInt("index"), false);
            }
        }
    }

    /**
     * Looks up the view at mTabIndex, not the pager's current item, and marks it exposable; no-op
     * without a LoginPagerAdapter.
     */
    public void resetLoginViewExposeStatus() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter instanceof LoginPagerAdapter) {
            View mLoginView = ((LoginPagerAdapter) adapter).getViewAt(getTabIndex());
            if (mLoginView != null && mLoginView instanceof LoginViewBase) {
                ((LoginViewBase) mLoginView).setExposeStatus(true);
            }
        }
    }

    /**
     * Fills the device number only when one is found and the field is still empty, so typed input
     * is never overwritten.
     */
    public void setDevicePhoneNumber() {
        String phoneNumber = DevicePhoneUtil.getPhoneNumber(getActivity());
        if (!TextUtils.isEmpty(phoneNumber) && mViewPcode != null && TextUtils.isEmpty(mViewPcode.getPhoneText())) {
            mViewPcode.setPhoneNum(phoneNumber);
        }
    }

    /**
     * Here mViewPcode comes from the inflated layout rather than being constructed, and its submit
     * button is relabelled with the OK string. The three tip fields it assigns are needed by both
     * new-device screens.
     */
    public void showBindPhoneView() {
        mToolbar.setTitle(getResources().getString(R.string.account_phone_bind));
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_bindphone);
        stub.inflate();

        mViewPcode = (LoginViewPcode) mRootView.findViewById(R.id.login_pcode);
        mViewPcode.setPresenter(mPresenter);
        mViewPcode.setLoginListener(mLoginListener);
        mViewPcode.setPcodeListener(mGetPcodeListener);
        mViewPcode.setSubmitName(getResources().getString(R.string.btn_ok));
        mNewDeviceTip = (TextView) mRootView.findViewById(R.id.login_new_divice_tip);
        mNewDeviceVerifyTip = (TextView) mRootView.findViewById(R.id.login_new_divice_verify_tip);
        mNewDeviceNoPhoneTip = (TextView) mRootView.findViewById(R.id.login_phone_lost);
    }

    /**
     * Builds a two-page pager (code, then new password) without calling switchViewPage, so page 0
     * shows and mTabIndex is unchanged. PageChangeListener(false) keeps page changes from touching
     * the title or privacy state.
     */
    public void showChangePwdView(String number) {
        mToolbar.setTitle("修改密码");
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_changepwd);
        stub.inflate();
        stub.requestFocus();
        mViewPcode = new LoginViewPcode(getActivity(), true);
        mViewChangePwdByPdw = new LoginViewChangePwdByPwd(getActivity());
        mViewPager = (ZYViewPager) mRootView.findViewById(R.id.login_content);
        mViewPager.setCanScroll(false);
        ArrayList<View> views = new ArrayList<>();
        views.add(mViewPcode);
        views.add(mViewChangePwdByPdw);
        mViewPager.setAdapter(new LoginPagerAdapter(views));
        mViewPcode.setPhoneNum(number);
        // clearState runs after setPhoneNum, before the listeners are attached.
        mViewPcode.clearState();
        mViewPcode.setPresenter(mPresenter);
        mViewPcode.setLoginListener(mLoginListener);
        mViewPcode.setPcodeListener(mGetPcodeListener);
        mViewChangePwdByPdw.setChangePwdListener(mChangePwdListener);
        mViewPager.setOnPageChangeListener(new PageChangeListener(false));
    }

    /**
     * 用来显示是否继续登录界面
     */
    public void showConfirmLogin(final LoginType loginType) {
        ((ActivityBase) getActivity()).setDialogEventListener(new IDefaultFooterListener() {
            @Override
            public void onEvent(int key, Object data) {
                // Only event key 11 continues the login; any other key does nothing.
                if (11 == key) {
                    goToContinueLogin(loginType);
                }
            }
        }, null);
        ((ActivityBase) getActivity()).getAlertDialogController().showBaseContentDialog(getActivity(),
                "登录提醒",
                "登录后特权有丢失风险，有问题请联系客服",
                "取消",
                "登录",
                true, true, false);
    }

    public void showDefault() {
        mSpace.setVisibility(View.GONE);
    }

    public void showDefaultWeixinLogin() {
        switchViewPage(TAB_QUICK_LOGIN_BY_PHONE);
    }

    public void showGetPcodeFaileView() {
        mViewPcode.setCodeFailVisible(0);
    }

    public void showGetPcodeMsg(boolean success, boolean strOrRes, String msg) {
        mViewPcode.setPcodeMsg(success, strOrRes, msg);
    }

    /**
     * Page choice depends on from: LoginByPhone and the default case both show page 0, but only
     * the default path stops the countdown first. LoginByWx leaves the pager on its initial page
     * and starts the third-party login after 50 ms.
     */
    public void showLoginView(LauncherForType from) {
        mToolbar.setVisibility(View.GONE);
        mRootView.findViewById(R.id.divider).setVisibility(View.GONE);
        mToolbar.setTitle(R.string.login_title);
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.account_stub);
        stub.setLayoutResource(R.layout.account_main_login);
        stub.inflate();
        stub.requestFocus();

        mMultiPlatformLogin = (MultiPlatformLogin) mRootView.findViewById(R.id.login_multi_platform);
        // The multi-platform bar depends on the presenter's launcher, not on from. It is shown
        // only for LoginByPhone, with ThirdPlatformWeixin preselected.
        if (mPresenter.getLauncherFor() == LauncherForType.LoginByPhone) {
            mMultiPlatformLogin.setVisibility(View.VISIBLE);
            mMultiPlatformLogin.selectLoginType(LoginType.ThirdPlatformWeixin);
            mMultiPlatformLogin.setThirdLoginListener(mThirdLoginClickListener);
        } else {
            mMultiPlatformLogin.setVisibility(View.GONE);
        }
        mViewPcode = new LoginViewPcode(APP.getAppContext(), true);
        mViewPcode.setPresenter(mPresenter);
        mViewPcode.setLoginListener(mLoginListener);
        mViewPcode.setPcodeListener(mGetPcodeListener);
        mViewPcode.setFragment(this);
        mViewDefaultWX = new LoginViewDefaultWX(APP.getAppContext());
        mViewDefaultWX.setPresenter(mPresenter);
        mViewDefaultWX.setThirdLoginListener(mThirdLoginClickListener);
        mViewDefaultWX.setRewardInfo(mPresenter.getLoginRewardMonth(), mPresenter.getLoginReward());
        // In immersive mode the page is padded by the status-bar height so its top is not drawn
        // under the status bar.
        if (getIsImmersive()) {
            mViewDefaultWX.setTopPadding(PluginRely.getStatusBarHeight());
        } else {
            mViewDefaultWX.setTopPadding(0);
        }

        ArrayList<View> views = new ArrayList<>();
        views.add(mViewDefaultWX);
        views.add(mViewPcode);
        mViewPager = (ZYViewPager) mRootView.findViewById(R.id.login_content);
        mViewPager.setCanScroll(false);
        mViewPager.setAdapter(new LoginPagerAdapter(views));
        mViewPager.setOnPageChangeListener(new PageChangeListener(true));

        // 切换首选登陆方式
        if (from == LauncherForType.LoginByPhone) {
            showDefaultWeixinLogin();
        } else if (from == LauncherForType.LoginByWx) {
            // The delayed call goes through the same confirm and agreement gates as a tap.
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loginByThird(LoginType.ThirdPlatformWeixin);
                }
            }, 50);
        } else {
            showWeiXinLogin();
        }

        LoginManager.setLoginMode(0);
    }

    public void showNewDeviceBindPhone() {
        // Must run first: it inflates the layout and assigns the tip fields used below.
        showBindPhoneView();
        mNewDeviceTip.setVisibility(View.VISIBLE);
        mNewDeviceVerifyTip.setVisibility(View.VISIBLE);
        mNewDeviceVerifyTip.setText(getResources().getString(R.string.account_safe_bind_tip));
        mEnableGesture = true;
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "account_phone";
        eventMapData.page_name = "手机号校验账号";
        eventMapData.cli_res_type = "show";
        Util.showEvent(eventMapData);
    }

    public void showNewDeviceVerifyView(String number) {
        // 设备变更并且绑定了手机，检验验证码
        showBindPhoneView();
        mToolbar.setTitle(getResources().getString(R.string.account_phone_identify));
        // A null or empty number becomes "", and the field is locked against edits.
        mViewPcode.setPhoneNum(TextUtils.isEmpty(number) ? "" : number);
        mViewPcode.setNameEditable(false);
        mEnableGesture = true;
        mNewDeviceTip.setVisibility(View.VISIBLE);
        mNewDeviceVerifyTip.setVisibility(View.VISIBLE);
        mNewDeviceVerifyTip.setText(getResources().getString(R.string.account_safe_identify_tip));
        mNewDeviceNoPhoneTip.setVisibility(View.VISIBLE);
        mNewDeviceNoPhoneTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.jumpUnBindPhonePage();
            }
        });
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "account_code";
        eventMapData.page_name = "验证码校验账号";
        eventMapData.cli_res_type = "show";
        Util.showEvent(eventMapData);
    }

    /**
     * Needs showLoginView first, since mMultiPlatformLogin is used unguarded.
     */
    public void showPhoneLogin() {
        mMultiPlatformLogin.selectLoginType(LoginType.Phone);
        switchViewPage(TAB_ACCOUNT_PWD_LOGIN);
        showDefault();
    }

    public void showWeiXinLogin() {
        // Stops the countdown when leaving the code page; mViewPcode must exist.
        mViewPcode.stopCountDown();
        switchViewPage(TAB_QUICK_LOGIN_BY_PHONE);
    }

    public void switchViewPage(int index) {
        // mTabIndex is updated even when the pager is null, so lookups by tab index still see the
        // request.
        mTabIndex = index;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index, false);
        }

    }

    public void tryExposeLoginView() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter instanceof LoginPagerAdapter) {
            View mLoginView = ((LoginPagerAdapter) adapter).getViewAt(getTabIndex());
            if (mLoginView != null && mLoginView instanceof LoginViewBase) {
                ((LoginViewBase) mLoginView).exposeLoginView();
            }
        }
    }

    /**
     * Pushes the agreement state into both login views; onPageSelected does the opposite and
     * resets it to false.
     */
    public void updateUserPrivacyState(boolean checkState) {
        if (mViewDefaultWX != null) {
            mViewDefaultWX.updatePrivacyState(checkState);
        }
        if (mViewPcode != null) {
            mViewPcode.setCheck(checkState);
        }
    }

    /**
     * Serves a fixed list of prebuilt views, added and removed rather than recreated, so the
     * fragment's view fields stay valid across page changes.
     */
    private class LoginPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public LoginPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions past the list are ignored instead of throwing.
            if (position < views.size()) {
                container.removeView(views.get(position));
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        public View getViewAt(int index) {
            // Returns null for an index at or past the end, so callers check for null.
            if (views != null && index < views.size()) {
                return views.get(index);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * True only for the pager built in showLoginView.
         */
        private boolean isLoginPage;

        public PageChangeListener(boolean isLoginPage) {
            this.isLoginPage = isLoginPage;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            if (isLoginPage) {
                // Each page change resets agreement to false and unchecks the new page, so the
                // user must agree again there; the page is then re-exposed.
                if (mViewPager.getChildAt(arg0) instanceof LoginViewBase) {
                    if (mPresenter != null) {
                        mPresenter.setAgreePrivacyState(false);
                        ((LoginViewBase) mViewPager.getChildAt(arg0)).updatePrivacyState(false);
                        ((LoginViewBase) mViewPager.getChildAt(arg0)).setExposeStatus(true);
                        ((LoginViewBase) mViewPager.getChildAt(arg0)).exposeLoginView();
                    }
                }
                // Page 0 gets "登录", and any other index gets "手机号登录".
                mToolbar.setTitle(arg0 == 0 ? "登录" : "手机号登录");
                if (arg0 == 0) {
                    // Returning to page 0 stops the code countdown started on page 1.
                    mViewPcode.stopCountDown();
                }
            }
        }

    }


}
