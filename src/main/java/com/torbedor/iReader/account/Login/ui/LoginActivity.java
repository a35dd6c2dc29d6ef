/*
 * Hosts the login flow. When the privacy policy is agreed and the launch is for plain login, it
 * first tries FastLogin one-tap login and falls back to LoginFragment on most result codes;
 * otherwise it shows LoginFragment directly. A LoginBroadReceiver registered here calls back into
 * finishLogin when a login-finished broadcast arrives. finishLogin aborts that broadcast, sets a
 * result that depends on launcherBy, notifies the shelf and share components, finishes, broadcasts
 * "action_login" and logs an event.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.QuickLoginBean;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;

import app.login.FastLogin;
import app.misc.BookShelf;

import e3.ShelfNavigator;

import com.torbedor.iReader.tools.NetworkUtil;

import java.io.Serializable;

import share.ShareBase;

import privacy.PrivacyPolicy;

import s3.LoginDelay;

import presenter.BookPresenter;

public class LoginActivity extends ActivityBase implements LoginBroadReceiver.LoginFinishListener {

    public static final int RESULT_ORDER = 2;//由订购发起且未登录成功时的结果码
    public static final String EXTRA_LAUNCHER_BY = "LauncherBy";
    public static final String EXTRA_LAUNCHER_FOR = "LauncherFor";
    public static final String EXTRA_LOGIN_USER_NAME = "LoginUserName";
    public static final String EXTRA_LOGIN_PHONE_NUM = "LoginPhoneNum";
    public static final String EXTRA_DATA = "data";

    public FrameLayout rootLayout;
    public LoginFragment loginFragment;
    /**
     * Registered in onCreate, unregistered in onDestroy, and used by finishLogin to abort the
     * broadcast it is handling.
     */
    public LoginBroadReceiver broadcastReciever;

    public String launchData;
    public String previousUserName;
    public LauncherByType launcherBy;
    public LauncherForType launcherFor;

    /**
     * Set in finishLogin just before it finishes; the overridden finish() reads it, so exits that
     * do not go through finishLogin report false.
     */
    public boolean loginSuccess;
    public String feeKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the fullscreen window flags are in place before any
        // content view is set.
        applyLauncherStyle();
        super.onCreate(savedInstanceState);

        // Both fragment paths start their LoginFragment into this root.
        rootLayout = new WrapNoSaveStateFrameLayout(this);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            launchData = bundle.getString(EXTRA_DATA);
            Serializable launcherByValue = bundle.getSerializable(EXTRA_LAUNCHER_BY);
            Serializable launcherForValue = bundle.getSerializable(EXTRA_LAUNCHER_FOR);
            // Missing extras default to Unknow and LOGIN; with no extras bundle at all both stay
            // null, and a null launcherFor is treated as LOGIN below.
            this.launcherBy = (launcherByValue == null ? LauncherByType.Unknow : (LauncherByType) launcherByValue);
            this.launcherFor = (launcherForValue == null ? LauncherForType.LOGIN : (LauncherForType) launcherForValue);
            this.feeKey = bundle.getString("feeKey");
        }

        // Kept so finishLogin can tell whether a different user logged in.
        previousUserName = Account.getInstance().getUserName();
        // Reset on every launch; only the 700001 result below sets it to true.
        SPHelper.getInstance().setBoolean("is_fast_login_success", false);

        if (PrivacyPolicy.isAgreed()) {
            if (launcherFor == null || launcherFor == LauncherForType.LOGIN) {//登录时先尝试一键登录

                FastLogin.getInstance().initialize(APP.getAppContext());
                // The progress dialog stays until FastLogin delivers its first result.
                showProgressDialog("登录授权中,请稍候");

                FastLogin.getInstance().setCallback(new FastLogin.Callback2() {
                    @Override
                    public void onResult(QuickLoginBean loginBean) {
                        //收到结果后隐藏加载框
                        hideProgressDialog();
                        if (loginBean != null) {
                            // With this code the activity stays open, and a tap on the root
                            // finishes it only while no LoginFragment has been started.
                            if ("600001".equals(loginBean.getCode())) {//点击空白处且未显示登录页时关闭

                                if (rootLayout != null) {
                                    rootLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (loginFragment == null) {
                                                finish();
                                            }

                                        }
                                    });
                                }
                            } else if ("600011".equals(loginBean.getCode())) {

                                // Without a network the one-tap page stays open with an error
                                // toast; otherwise that page closes and the own login form is
                                // shown.
                                if (NetworkUtil.isNetInvalid()) {
                                    FastLogin.getInstance().hideLoading();
                                    APP.showToast(R.string.tip_net_error);
                                    return;
                                } else {
                                    //关闭一键登录页，显示自有登录页
                                    FastLogin.getInstance().closeLoginPage();
                                    showLoginFragment();
                                }
                            } else if ("600000".equals(loginBean.getCode())) {

                                // The token is used for phone login; a null token leaves the
                                // screen as it is.
                                String token = loginBean.getToken();
                                if (token != null) {
                                    FastLogin.getInstance().loginWithPhone(token);
                                }

                            } else if ("700000".equals(loginBean.getCode())) {

                                // Closes the one-tap page and the activity, and clears the delay
                                // tip.
                                cancelQuickLogin();
                                finish();
                                LoginDelay.setDelayTip(false);
                            } else if ("700001".equals(loginBean.getCode()))
                            {
                                // Records the flag, shows the own form, then closes the one-tap
                                // page.
                                SPHelper.getInstance().setBoolean("is_fast_login_success", true);
                                showLoginFragment();
                                cancelQuickLogin();

                            } else {
                                //显示自有登录页
                                cancelQuickLogin();
                                showLoginFragment();
                            }

                        } else {
                            //显示自有登录页
                            cancelQuickLogin();
                            showLoginFragment();
                        }

                    }


                    @Override
                    public void onDismiss() {
                        finish();
                        LoginDelay.setDelayTip(false);
                    }

                    @Override
                    public void onOtherLogin() {
                        cancelQuickLogin();
                        Bundle onOtherBundle = new Bundle();
                        onOtherBundle.putBoolean("thirdJump", true);
                        loginFragment = LoginFragment.newInstance(onOtherBundle);
                        getCoverFragmentManager().startFragment(loginFragment, rootLayout);

                    }


                });

            } else {//其他页面直接显示登录
                showLoginFragment();
            }

        } else {
            showLoginFragment();
        }

        // Registered with the highest filter priority, so in an ordered delivery this receiver
        // runs first and finishLogin can abort the broadcast.
        broadcastReciever = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter(LoginBroadReceiver.LOGIN_FINISH_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        ActionManager.registerBroadcastReceiver(broadcastReciever, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(broadcastReciever);
    }

    @Override
    public void onNavigationClick(View v) {

        // The fragment handles the click first, then the base handling runs and the delay tip is
        // cleared.
        if (loginFragment != null) {
            loginFragment.onNavigationClick(v);
        }
        super.onNavigationClick(v);
        LoginDelay.setDelayTip(false);
    }

    @Override
    public void onBackPressed() {
        // The fragment's back handling runs before the base call, which ends in the overridden
        // finish().
        if (loginFragment != null) {
            loginFragment.backPressedHandle();
        }
        super.onBackPressed();
    }

    @Override
    public void onFinishWithAnimation(boolean isLoginSuccess) {
        finishLogin(isLoginSuccess, true);
    }

    @Override
    public void finish() {
        super.finish();

        if (loginSuccess) {
            BookPresenter.getInstance().onLoginSuccess();
        }
        Intent it = new Intent("action_login");
        it.putExtra("isLogin", loginSuccess);
        it.putExtra("feeKey", feeKey);
        sendBroadcast(it);

        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public void onFinishImmediately(boolean isLoginSuccess) {
        finishLogin(isLoginSuccess, false);
    }

    /**
     * On success, a Cloud launch opens the shelf and sets no result. Other launches return
     * RESULT_OK with launcherBy and the launch data, and SwitchUser also sets the app's
     * switch-user flag. On failure, ORDER launches return RESULT_ORDER and all others
     * RESULT_CANCELED.
     */
    private void finishLogin(boolean isLoginSuccess, boolean needAnimation) {
        // Aborting is wrapped so that an exception from it is only logged and does not stop the
        // finish.
        try {
            broadcastReciever.abortBroadcastImp();
        } catch (Exception e) {
            LOG.e(e);
        }
        if (isLoginSuccess) {

            if (loginFragment != null) {
                loginFragment.clearRootBackground();
            }
            if (launcherBy == LauncherByType.Cloud) {
                ShelfNavigator.open(LoginActivity.this);
            } else {
                if (launcherBy == LauncherByType.SwitchUser) {
                    APP.setSwitchUser(true);
                }
                Intent intent = new Intent();
                intent.putExtra(LoginActivity.EXTRA_LAUNCHER_BY, launcherBy);
                intent.putExtra(LoginActivity.EXTRA_DATA, launchData);
                setResult(RESULT_OK, intent);
            }

            // Example: previous "a" and now "b" calls onLoginUserChanged; a null previous name
            // also counts as a change.
            if (previousUserName == null || !previousUserName.equals(Account.getInstance().getUserName())) {
                BookShelf.getInstance().onLoginUserChanged(launcherBy);
            }

        } else {
            if (launcherBy == LauncherByType.ORDER) {
                setResult(RESULT_ORDER);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        // The instanceof test also rules out null, so only a ShareBase gets the login-finished
        // call.
        if (Share.getInstance().getmBase() != null && Share.getInstance().getmBase() instanceof ShareBase) {
            ((ShareBase) Share.getInstance().getmBase()).onLoginFinish();
        }
        this.loginSuccess = isLoginSuccess;
        super.finish();
        if (loginSuccess) {
            BookPresenter.getInstance().onLoginSuccess();
        }
        Util.overridePendingTransition(this, 0, R.anim.push_right_out);
        Intent loginIntent = new Intent("action_login");
        loginIntent.putExtra("isLogin", loginSuccess);
        loginIntent.putExtra("feeKey", feeKey);
        sendBroadcast(loginIntent);

        // Logs the outcome under "tg" as "1" for success or "0" for failure.
        ArrayMap<String, String> bundle = new ArrayMap<>();
        bundle.put("tg", isLoginSuccess ? "1" : "0");
        BEvent.event("launchLogin.Result", bundle);
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    /**
     * 登录页使用全屏及透明状态栏
     */
    private void applyLauncherStyle() {
        // Does nothing without extras. With extras it sets launcherFor early, and only a LOGIN
        // launch gets the fullscreen window and a fully transparent status bar.
        Bundle bundle = getIntent().getExtras();
        if (getIntent().getExtras() != null) {
            Serializable launcherForValue = bundle.getSerializable(EXTRA_LAUNCHER_FOR);
            this.launcherFor = (launcherForValue == null ? LauncherForType.LOGIN : (LauncherForType) launcherForValue);
            if (LauncherForType.LOGIN == launcherFor) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                SystemBarTintManager tintManager = SystemBarUtil.getSystemBar(this, false);
                SystemBarUtil.setSystemBarEnabled(tintManager, true);
                tintManager.setStatusBarTintResource(Color.parseColor("#00000000")); // 状态栏背景透明
                tintManager.setStatusBarTintColor(Color.parseColor("#00000000")); // 状态栏背景透明
            }

        }

    }

    private void showLoginFragment() {
        // Passes the launch extras on to the fragment unchanged.
        loginFragment = LoginFragment.newInstance(getIntent().getExtras());
        getCoverFragmentManager().startFragment(loginFragment, rootLayout);
    }

    /**
     * Closes the FastLogin page; callers then either show the own form or finish.
     */
    public void cancelQuickLogin() {
        FastLogin.getInstance().closeLoginPage();

    }
}
