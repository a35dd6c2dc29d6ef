/*
 * Runs the login screen shown by LoginFragment. It reads the launch arguments to pick the screen
 * variant (login, password change, phone binding, new-device verify or bind), passes user actions
 * to a LoginManager, and turns that manager's callbacks into view updates, fragment navigation and
 * tracking events. The constructor registers the presenter as the manager's result, finish, code
 * and progress listener, and registers a broadcast receiver that onDestroy unregisters. The click
 * handlers read mLauncherFor, mLoginType and the source fields, which onViewCreated sets.
 * ThirdPartyTracker events are sent only when the screen was launched for a plain login.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import ia.UrlOpener;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginTypeStore;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.LoginProgressListener;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.ui.fragment.LoginForgetpwdFragment;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends FragmentPresenter<LoginFragment> implements LoginManager.LoginResultListener, LoginProgressListener, LoginManager.FinishListener, LoginManager.PcodeListener, LoginBroadReceiver.ReceiverLoginListener, ThirdAuthorManager.ThirdAuthorListener {
    private String TAG = "LoginPresenter";
    private LoginManager mLoginManager;
    /**
     * Login type read from LoginTypeStore in onViewCreated; it is also the starting value of
     * mLoginType.
     */
    private LoginType mLastLoginType;
    /**
     * Type of the login in progress, used for tracking and for saving on finish. Both
     * onClickPlatform and onClickSubimt overwrite it.
     */
    private LoginType mLoginType;
    /**
     * User name from the last submit. The new-device fragments started in onLoginFailed receive
     * it.
     */
    private String mPostUserName = "";
    private LauncherByType mLauncherBy; // 启动场景
    private LauncherForType mLauncherFor;
    /**
     * Bound to the looper of the thread that builds the presenter. onLoginFinish uses it to post
     * the result handling and the delayed finish broadcast.
     */
    private Handler mHanlder = new Handler(Looper.myLooper());
    private String mLoginUsrName;
    private String mLoginPhoneNum;
    /**
     * Set once a verification code has been requested. After that, onBackPress asks for
     * confirmation before leaving the phone login view.
     */
    private boolean mIsClickPcode;
    private LoginBroadReceiver mReceiver;
    private boolean isCheckedAgreement;
    private Bundle mExtrasBundle;
    private String mLoginFromSource;
    private String mLoginTriggerPosition;
    /**
     * Stays -1 when the launch extras carry no envelope coin value.
     */
    private float mEnvelopeCoin;
    private float loginReward;
    private float loginRewardMonth;
    private String loginRewardStr;
    private boolean showMostCoinTag;

    /**
     * Wires the presenter into the LoginManager as four listener types, so that manager's results
     * come back through the overrides below. The receiver listens for the same action that
     * onLoginFinish later broadcasts.
     */
    public LoginPresenter(LoginFragment fragment) {
        super(fragment);
        mLoginManager = new LoginManager(fragment.getActivity());
        mLoginManager.setLoginResultListener(this);
        mLoginManager.setFinishListener(this);
        mLoginManager.setPcodeListener(this);
        mLoginManager.setLoginProgressListener(this);
        mReceiver = new LoginBroadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_NOTIFIY_LOGIN_FINISH");
        filter.setPriority(3);
        // Registration is paired with the unregister call in onDestroy. If the presenter is built
        // without being destroyed, the receiver stays registered.
        ActionManager.registerBroadcastReceiver(mReceiver, filter);
    }

    public boolean canShowEnvelopeTag() {
        return showMostCoinTag;
    }

    public float getEnvelopeCoinCount() {
        return mEnvelopeCoin;
    }

    public LauncherForType getLauncherFor() {
        return mLauncherFor;
    }

    public void setAgreePrivacyState(boolean isAgree) {
        isCheckedAgreement = isAgree;
    }

    public boolean isAgreePrivacyState() {
        return isCheckedAgreement;
    }

    public float getLoginReward() {
        return loginReward;
    }

    public String getLoginRewardStr() {
        return loginRewardStr;
    }

    public float getLoginRewardMonth() {
        return loginRewardMonth;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Defaults apply when no arguments are passed: launcher scene Unknow, purpose
        // LoginByPhone, current type equal to the stored type. Present extras then override them
        // one field at a time.
        mLastLoginType = LoginTypeStore.get();
        mLauncherBy = LauncherByType.Unknow;
        mLauncherFor = LauncherForType.LoginByPhone;
        mLoginType = mLastLoginType;
        Bundle extrasBundle = getView().getArguments();
        mExtrasBundle = extrasBundle;
        if (extrasBundle != null) {
            Bundle extraParamBundle;
            Serializable localByIntent;
            Serializable lauForIntent = null;
            localByIntent = mExtrasBundle.getSerializable("LauncherBy");
            lauForIntent = mExtrasBundle.getSerializable("LauncherFor");
            if (localByIntent != null) {
                mLauncherBy = (LauncherByType) localByIntent;
            }
            if (lauForIntent != null) {
                mLauncherFor = (LauncherForType) lauForIntent;
            }
            mLoginPhoneNum = mExtrasBundle.getString("LoginPhoneNum");
            mLoginUsrName = mExtrasBundle.getString("LoginUserName");
            extraParamBundle = mExtrasBundle.getBundle("launcherExtraParam");
            if (extraParamBundle != null) {
                mLoginFromSource = extraParamBundle.getString("loginFromSource");
                mLoginTriggerPosition = extraParamBundle.getString("loginTriggerPosition");
                // -1 is returned when the key is absent, so callers can tell a missing value from
                // zero.
                mEnvelopeCoin = extraParamBundle.getFloat("newUser_red_envelope_coin", -1);
                showMostCoinTag = extraParamBundle.getBoolean("newUser_red_envelope_coin_type");
                // Each assignment stands on its own. With login_reward "1.5" and
                // login_reward_month missing, loginRewardStr is "1.5" and loginReward is 1.5f.
                // Parsing null then throws, which the catch logs, so loginRewardMonth keeps 0.
                try {
                    loginRewardStr = extraParamBundle.getString("login_reward");
                    loginReward = Float.parseFloat(loginRewardStr);
                    loginRewardMonth = Float.parseFloat(extraParamBundle.getString("login_reward_month"));
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
            // Runs whenever extras exist, so the bind-phone flag on the manager is reset to false
            // when the "data" JSON lacks it.
            initManagerSkipSetPwd(mExtrasBundle);
            isCheckedAgreement = mExtrasBundle.getBoolean("isCheckedAgreement");
        }
        // init reads mLauncherFor and the agreement flag, so it has to run after the extras are
        // applied above.
        init();
        setProgressDialogListener();

        // 记录登录提醒时间
        SPHelper.getInstance().setLong("login_remind_time", System.currentTimeMillis());

        HashMap<String, String> params = new HashMap<>();
        // Sends the enum ordinal. Reordering the LauncherByType constants therefore changes the
        // reported origin values.
        params.put("origin", String.valueOf(mLauncherBy.ordinal()));
        BEvent.event("launchLogin", params);
    }

    /**
     * Chooses the view variant from mLauncherFor. LOGIN, LoginByWx, LoginByPhone and any other
     * unlisted purpose fall to default, which shows the phone login view and restores the
     * agreement checkbox state.
     */
    private void init() {
        switch (mLauncherFor) {
            case CHANGE_PWD:
                getView().showChangePwdView(mLoginPhoneNum);
                getView().setDevicePhoneNumber();
                break;
            case CHANGE_PHONE_NEW:
                getView().showBindPhoneView();
                break;
            case BIND_PHONE:
                getView().showBindPhoneView();
                getView().setDevicePhoneNumber();
                break;
            case NEED_VERIFY:
                getView().showNewDeviceVerifyView(mLoginPhoneNum);
                break;
            case NEED_BIND:
                getView().showNewDeviceBindPhone();
                break;
            default:
                getView().showLoginView(LauncherForType.LoginByPhone);
                getView().setDevicePhoneNumber();
                getView().updateUserPrivacyState(isAgreePrivacyState());
                break;
        }
    }

    // 初始化manager一些登录相关标记信息
    private void initManagerSkipSetPwd(Bundle extras) {
        if (mLoginManager != null && extras != null) {
            String extrasStr = extras.getString("data");
            boolean skip = false;
            if (!StringUtils.isEmpty(extrasStr)) {
                try {
                    JSONObject json = new JSONObject(extrasStr);
                    skip = json.optBoolean("loginFromBindPhone", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mLoginManager.setLoginFromBindPhone(skip);
        }
    }

    /**
     * Cancelling the host's progress dialog cancels the manager's login request. The cast requires
     * the host activity to be an ActivityBase.
     */
    private void setProgressDialogListener() {
        if (isViewAttached()) {
            ((ActivityBase) getView().getActivity()).setDialogListener(new APP.DialogCancelListener() {
                @Override
                public void onCancel(Object cancelObject) {
                    mLoginManager.cancelLogin();
                }
            }, null);
        }
    }

    public void phoneLogin() {
        mView.showPhoneLogin();
    }

    public void winXinLogin() {
        mView.showWeiXinLogin();
    }

    /**
     * Gate used by every tracking method and by onResume/onPause. It is true only for the three
     * plain login purposes; a null mLauncherFor gives false.
     */
    private boolean isLaunchForLogin() {
        return mLauncherFor != null && (mLauncherFor == LauncherForType.LOGIN || mLauncherFor == LauncherForType.LoginByWx || mLauncherFor == LauncherForType.LoginByPhone);
    }

    /**
     * 返回键处理，返回true表示已处理
     */
    public boolean onBackPress() {
        // Three outcomes. While a code has been requested on the phone view, a confirm dialog is
        // shown and the press is consumed. On the phone view without a pending code, a non-phone
        // launch returns to the WeChat view. Otherwise the login result is reported as failed and
        // false lets the activity handle the press.
        if (mIsClickPcode && isViewAttached() && getView().getActivity() instanceof ActivityBase) {
            // When mIsClickPcode is set but the phone view is not showing, control skips the
            // else-if below and goes straight to the failed-result report.
            if (mView.isPhoneLogin()) {
                // 认证过程返回，阻断执行。
                ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int origin, Object returnObject) {
                        boolean isConfirmExit = false;
                        // Origin 11 is logged with the continue-login label and leaves the page
                        // open. Only origin 12 sets isConfirmExit, which finishes a phone-launched
                        // screen or otherwise returns to the WeChat view.
                        if (origin == 11) {
                            dialogAgreePrivacyEvent("click_Window", "手机号登录", "未完成验证提醒弹窗", "继续登录");
                        } else if (origin == 12) {
                            isConfirmExit = true;
                            dialogAgreePrivacyEvent("click_Window", "手机号登录", "未完成验证提醒弹窗", "暂不登录");
                        }
                        if (isConfirmExit && isViewAttached()) {
                            if (mLauncherFor == LauncherForType.LoginByPhone) {
                                getView().finish();
                            } else {
                                mView.showWeiXinLogin();
                            }
                        }
                    }
                }, null);
                ((ActivityBase) getView().getActivity()).getAlertDialogController().showBaseContentTxtAndBtnDialog(getView().getActivity(), "未完成验证，确定退出登录页?", "暂不登录", "继续登录", true, true, false);
                // 打点-弹窗曝光
                dialogAgreePrivacyEvent("popup_Window", "手机号登录", "未完成验证提醒弹窗", null);
                return true;
            }
        } else if (mView.isPhoneLogin() && mLauncherFor != LauncherForType.LoginByPhone) {
            mView.showWeiXinLogin();
            return true;
        }
        AccountHelper.handleLoginResult(false);
        return false;
    }

    @Override
    public void onLoginByOtherType(LoginType type, boolean isAgreePrivacyState) {
        setAgreePrivacyState(isAgreePrivacyState);
        if (getView() != null) {
            hideProgressDialog();
            // 显示手机号登录界面
            getView().showPhoneLogin();
        }
    }

    @Override
    public void onLoginCancel(LoginType type) {
        if (getView() != null && getView().getActivity() != null) {
            hideProgressDialog();
            // 第三方登录取消后，返回上一级界面
            getView().getActivity().finish();
        }
    }

    /**
     * The caller's listener receives the dialog's button events. With no attached view, nothing is
     * shown and the listener is never set.
     */
    public void showAgreementDeniedDialog(IDefaultFooterListener listener) {
        if (!isViewAttached()) {
            return;
        }
        TextView contentView = (TextView) View.inflate(getView().getActivity(), R.layout.dialog_agreement_privacy_policy, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Util.dipToPixel2(24);
        params.rightMargin = Util.dipToPixel2(24);
        params.topMargin = Util.dipToPixel2(24);
        contentView.setLayoutParams(params);
        contentView.setText("根据相关政策要求，需要阅读并同意“用户协议和隐私政策”后才能进行登录操作。");
        AlertDialogController controller = new AlertDialogController();
        controller.showDialog(getView().getActivity(), contentView, "", R.array.alert_login_agreement, true, false);
        controller.setListenerResult(listener);
    }

    @Override
    public void onBundCancel() {
        if (isViewAttached()) {
            // 取消绑定
            loginResultEvent("取消绑定", false);
        }
    }

    @Override
    public void onBundStart() {
        if (isViewAttached()) {
            getView().showProgressDialog(APP.getString(R.string.progressing));
        }
    }

    public void onClickPrivacyPolicy() {
        UrlOpener.open(URL.URL_PRIVACY_AGREEMENT);
    }

    public void onClickUseAgreement() {
        UrlOpener.open(URL.URL_USE_PROTOCOL);
    }

    /**
     * Opens the forgot-password fragment with request code 1 as a cover fragment over this one.
     */
    public void onClickForget() {
        if (getView() != null) {
            getView().getCoverFragmentManager().startFragmentForResult(new LoginForgetpwdFragment(), 1);
        }
    }

    public void onClickChangePWD(String usrPwd, String usrRpwd) {
        mLoginManager.changePassword(usrPwd, usrRpwd);
    }

    /**
     * 本机号码登录流程
     */
    private void startVerifyLogin() {
        if (isViewAttached()) {
            // The current agreement flag is handed to the author manager before the stored flag
            // is cleared.
            ThirdAuthorManager.getInstance().setAgreePrivacyState(isAgreePrivacyState());
            // Clearing the flag means the next attempt needs a fresh agreement unless
            // onLoginByOtherType or setAgreePrivacyState restores it.
            isCheckedAgreement = false;
            ThirdAuthorManager.getInstance().setExtras(mExtrasBundle);
            ThirdAuthorManager.getInstance().setListener(this);
            ThirdAuthorManager.getInstance().start(APP.getAppContext());
        }
    }

    /**
     * 选择了社会化登录
     *
     * @param loginType
     */
    public void onClickPlatform(LoginType loginType) {
        // The four third-party cases differ only in the platform key passed to the manager. All of
        // them forward the trigger source and position read from the launch extras.
        switch (loginType) {
            case ThirdPlatformQQ:
                mLoginManager.loginThirdPlatform("qq", mLoginFromSource, mLoginTriggerPosition);
                break;
            case ThirdPlatformWeibo:
                mLoginManager.loginThirdPlatform("weibo", mLoginFromSource, mLoginTriggerPosition);
                break;
            case ThirdPlatformWeixin:
                mLoginManager.loginThirdPlatform("weixin", mLoginFromSource, mLoginTriggerPosition);
                break;
            case TikTok:
                mLoginManager.loginThirdPlatform("tiktok", mLoginFromSource, mLoginTriggerPosition);
                break;
            // Offline, the phone case switches straight to manual phone entry. Online, it shows
            // the progress dialog and starts the one-tap verify flow, then falls into default,
            // which only breaks.
            case PlatformPhone:
                if (!NetworkUtil.isNetworkAvailable()) {
                    getView().showPhoneLogin();
                    break;
                } else {
                    showProgressDialog("登录授权中,请稍候");
                    startVerifyLogin();
                }
            default:
                break;
        }
        // Recorded after the switch for every type, so tracking and the saved type in
        // onLoginFinish use the platform chosen here.
        mLoginType = loginType;
    }

    /**
     * Maps the purpose to a request type: CHANGE_PWD gives "1" and password mode 2, BIND_PHONE
     * with a logged-in user gives "4", CHANGE_PHONE_ORIGIN gives "2", CHANGE_PHONE_NEW gives "3",
     * and every other case keeps "1". For example, BIND_PHONE while logged out sends "1".
     */
    public void onClickGetPcode(String tel, int countryCode) {
        mIsClickPcode = true;
        String requestType = "1";
        if (mLauncherFor == LauncherForType.CHANGE_PWD) {
            requestType = "1";
            mLoginManager.setLoginMode(2);
        } else if (mLauncherFor == LauncherForType.BIND_PHONE && PluginRely.isLoginSuccess()) {
            requestType = "4";
        } else if (mLauncherFor == LauncherForType.CHANGE_PHONE_ORIGIN) {
            requestType = "2";
        } else if (mLauncherFor == LauncherForType.CHANGE_PHONE_NEW) {
            requestType = "3";
        }
        mLoginManager.requestPcode(tel, countryCode, requestType);
    }

    public void onClickBack() {
        getView().getActivity().onBackPressed();
        clickButtonEvent("返回");
    }

    public void onClickSubimt(LoginType loginType, String usrName, String usrPwd, String phonePcode) {
        // mLoginType keeps the type the caller passed, while the local loginType may be remapped
        // below. Tracking therefore reports the original choice.
        mLoginType = loginType;
        mPostUserName = usrName;
        LauncherForType launcherFor = mLauncherFor;
        if (launcherFor == LauncherForType.CHANGE_PHONE_NEW) {
            mLoginManager.setLoginMode(4);
            loginType = LoginType.ChangePhoneNew;
        } else if (mLauncherFor == LauncherForType.CHANGE_PWD) {
            mLoginManager.setLoginMode(2);
            loginType = LoginType.ChangePwd;
        } else if (mLauncherFor == LauncherForType.BIND_PHONE) {
            mLoginManager.setLoginMode(4);
            loginType = LoginType.BundPhone;
        } else if (mLauncherFor == LauncherForType.NEED_VERIFY) {
            // For the new-device flows, the stored mLoginUsrName from the launch extras is sent in
            // the code argument in place of the typed code.
            loginType = LoginType.NeedVerify;
            phonePcode = mLoginUsrName;
            EventMapData mapData = new EventMapData();
            mapData.page_type = "account_code";
            mapData.page_name = "验证码校验账号";
            mapData.cli_res_type = "confirm";
            Util.clickEvent(mapData);
        } else if (mLauncherFor == LauncherForType.NEED_BIND) {
            loginType = LoginType.NeedBindPhone;
            phonePcode = mLoginUsrName;

            mLoginManager.setLoginMode(4);
            EventMapData mapData = new EventMapData();
            mapData.page_type = "account_phone";
            mapData.page_name = "手机号校验账号";
            mapData.cli_res_type = "confirm";
            Util.clickEvent(mapData);
        }
        mLoginManager.submitLogin(loginType, usrName, usrPwd, phonePcode, mLoginFromSource);
    }

    @Override
    public void onDestroy() {
        // The dialog is hidden before the base teardown. The receiver registered in the
        // constructor is released last.
        hideProgressDialog();
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLaunchForLogin()) {
            // API 29~31 上仅在登录页位于栈顶时曝光
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < 32) {
                if (APP.isTopActivity(getView().getActivity())) {
                    getView().tryExposeLoginView();
                }
            } else {
                getView().tryExposeLoginView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the exposure state lets the next onResume report the view again.
        if (isLaunchForLogin()) {
            // 重置曝光状态
            getView().resetLoginViewExposeStatus();
        }
    }

    @Override
    public void onFinishWithoutAnimation(boolean isSuccess) {
        if (isViewAttached()) {
            getView().getCoverFragmentManager().finishFragment((BaseFragment) getView());
        }
    }

    @Override
    public void onFinish(boolean isSuccess) {
        if (isViewAttached()) {
            getView().getCoverFragmentManager().finishFragmentWithAnimation((BaseFragment) getView());
        }
    }

    @Override
    public void onLoginSuccess(boolean success) {
        if (success && isViewAttached()) {
            // A successful login from this callback continues to the set-password fragment. It is
            // seeded with the manager's phone number, and false is passed as its second argument.
            getView().getCoverFragmentManager().startFragment(LoginSetpwdFragment.newInstance(mLoginManager.getPhoneNumber(), false));
        }
    }

    @Override
    public void onLoginFailed(int errType, String msg, String body) {
        Bundle b;
        // The two new-device codes open another LoginFragment in verify or bind mode on top of
        // this one, carrying the last submitted user name. Any other code only shows msg as a
        // toast when it is non-empty. The failure is tracked in every case.
        switch (errType) {
            case 30054: // 需要验证老设备
                b = new Bundle();
                b.putSerializable("LauncherFor", LauncherForType.NEED_VERIFY);
                b.putString("LoginUserName", mPostUserName);
                // optPhoneNum returns "" on any parse problem, so the phone number extra is added
                // only when the body really contains one.
                String phoneNum = optPhoneNum(body);
                if (!TextUtils.isEmpty(phoneNum)) {
                    b.putString("LoginPhoneNum", phoneNum);
                }
                LoginFragment loginFragment = LoginFragment.newInstance(b);
                getView().getCoverFragmentManager().startFragment(loginFragment);
                break;
            case 30055: // 新设备未绑定手机号
                b = new Bundle();
                b.putSerializable("LauncherFor", LauncherForType.NEED_BIND);
                b.putString("LoginUserName", mPostUserName);
                LoginFragment f = LoginFragment.newInstance(b);
                getView().getCoverFragmentManager().startFragment(f);
                break;
            default:
                if (!TextUtils.isEmpty(msg)) {
                    APP.showToast(msg);
                }
        }
        loginResultEvent(msg, false);
    }

    @Override
    public void onLoginFinish(boolean success) {
        if (!isViewAttached()) {
            return;
        }

        // Success is tested only for LOGIN. For LoginByWx and LoginByPhone the current type is
        // saved whatever the result.
        if ((success && mLauncherFor == LauncherForType.LOGIN)
                || mLauncherFor == LauncherForType.LoginByWx
                || mLauncherFor == LauncherForType.LoginByPhone
        ) {
            LoginTypeStore.save(mLoginType.getValue());
        }

        // 登录结果打点(登录成功不需要msg)
        loginResultEvent(null, success);

        // AccountHelper runs on a later loop pass, and its return value is the delay in
        // milliseconds before the finish broadcast. A delay of 0 sends the broadcast on the next
        // pass with needFinishAnimation true; a delay of 500 sends it half a second later with
        // false. Each step rechecks that the view is still attached.
        mHanlder.post(new Runnable() {
            @Override
            public void run() {
                final int delay = AccountHelper.handleLoginResult(success);
                if (!isViewAttached()) {
                    return;
                }
                mHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        Intent intent = new Intent("MSG_NOTIFIY_LOGIN_FINISH");
                        intent.putExtra("loginSuccess", success);
                        intent.putExtra("needFinishAnimation", delay == 0);
                        // Uses the action and receiver registered in the constructor, so this
                        // presenter's own receiver is among those that can get the ordered
                        // broadcast.
                        ActionManager.sendOrderedBroadcast(intent);
                    }
                }, delay);
            }
        });

        // 成功之后恢复为默认模式
        if (success && mLauncherFor == LauncherForType.CHANGE_PWD) {
            // Runs synchronously, before the posted runnables, and only after a successful
            // password change.
            LoginManager.resetLoginMode(2);
        }
    }

    @Override
    public void onGetPcodingStart() {
        if (isViewAttached()) {
            clickButtonEvent("获取验证码");
        }
    }

    @Override
    public void onGetPcoding(boolean isSuccess, boolean isShowTime, String msg) {
        if (isViewAttached()) {
            getView().showGetPcodeMsg(isSuccess, isShowTime, msg);
        }
    }

    @Override
    public void onGetPcode(String content) {
        getView().autoFillPcode(content);
    }

    @Override
    public void onGetPcodeFail(int errType) {
        if (isViewAttached()) {
            getView().showGetPcodeFaileView();
        }
    }// PcodeListener

    /**
     * isIgnore doubles as the success flag: true finishes the login through onLoginFinish(true).
     * Otherwise an authorization-failure toast is shown and the error message is tracked.
     */
    @Override
    public void onBundComplete(boolean isIgnore, int errType, String errMsg) {
        if (isViewAttached()) {
            getView().hideProgressDialog();
        }
        if (isIgnore) {
            onLoginFinish(isIgnore);
        } else {
            APP.showToast(R.string.authorize_failure);
            loginResultEvent(errMsg, false);
        }
    }

    @Override
    public void onLoginFinish(LoginType loginType, boolean isSuccess) {
        if (getView() != null && getView().getActivity() != null) {
            // 社会化登录 登录结束后返回上一级界面
            hideProgressDialog();
            getView().getActivity().finish();
        }
    }

    @Override
    public void showProgressDialog(String message) {
        if (isViewAttached()) {
            getView().showProgressDialog(message);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (isViewAttached()) {
            getView().hideProgressDialog();
        }
    }

    // 当前登录页名称
    private String getCurLoginPage() {
        if (getView().isWeiXinLogin()) {
            return "微信登录";
        }
        if (getView().isPhoneLogin()) {
            return "手机号登录";
        }
        return "";
    }

    // 进入页面
    public void enterPageEvent() {
        if (!isLaunchForLogin()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("block", "page");
            json.put("position", "访问登录页");
            json.put("content", getCurLoginPage());
            json.put("source_detail", mLoginTriggerPosition);
            ThirdPartyTracker.trackEvent("enter_Page", json);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录页曝光布点: " + json.toString());
            }
        } catch (Exception ignore) {
        }
    }

    // 点击页面Button Item
    public void clickButtonEvent(String buttonName) {
        if (!isLaunchForLogin()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("block", "Item");
            json.put("position", getCurLoginPage());
            json.put("button", buttonName);
            json.put("source_detail", mLoginTriggerPosition);
            ThirdPartyTracker.trackEvent("click_Item", json);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击布点: " + json.toString());
            }
        } catch (Exception ignore) {
        }
    }

    // 点击登录按钮 Button Item
    public void clickLoginButtonEvent(LoginType loginType) {
        String content = getButtonNameByLoginType(loginType);
        clickButtonEvent(content);
    }

    // 点击是否同意隐私协议布点
    public void clickAgreePrivacyEvent(String buttonName, boolean isCheck) {
        if (!isLaunchForLogin()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("block", "Item");
            json.put("position", getCurLoginPage());
            json.put("button", buttonName);
            json.put("content_number", isCheck ? 1 : 0);
            json.put("source_detail", mLoginTriggerPosition);
            ThirdPartyTracker.trackEvent("click_Item", json);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "点击是否同意隐私协议布点: " + json.toString());
            }
        } catch (Exception ignore) {
        }
    }

    // dialog布点
    public void dialogAgreePrivacyEvent(String eventId, String position, String content, String buttonName) {
        if (!isLaunchForLogin()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("source_detail", mLoginTriggerPosition);
            json.put("block", "window");
            json.put("position", position);
            json.put("content", content);
            json.put("button", buttonName);
            ThirdPartyTracker.trackEvent(eventId, json);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "弹窗: " + eventId + "---:" + json.toString());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 登录结果打点：成功或失败
     */
    private void loginResultEvent(String errMsg, boolean isAgreePrivacy) {
        if (!isLaunchForLogin()) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("source_detail", mLoginTriggerPosition);
            json.put("block", "toast");
            json.put("content", getButtonNameByLoginType(mLoginType));
            json.put("result", isAgreePrivacy ? "success" : "fail");
            json.put("err_msg", errMsg);

            ThirdPartyTracker.trackEvent("popup_Toast", json);
            if (PluginRely.isDebuggable()) {
                LOG.D("login_event", "登录结果: " + " " + json.toString());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns null for a null type and for any type this switch does not assign a name. Callers
     * put that null straight into JSON.
     */
    public String getButtonNameByLoginType(LoginType loginType) {
        if (loginType == null) return null;
        String result = null;
        switch (loginType) {
            case PlatformPhone:
            case Phone:
                result = "手机号登录";
                break;
            case ThirdPlatformWeixin:
                result = "微信登录";
                break;
            case ThirdPlatformQQ:
                result = "QQ登录";
                break;
            case ThirdPlatformWeibo:
                break;
            case TikTok:
                result = "抖音登录";
                break;
        }
        return result;
    }

    /**
     * 跳转到解绑界面
     */
    public void jumpUnBindPhonePage() {
        // The click event is recorded as a "change" action on the same account_code page that
        // onClickSubimt reports with "confirm".
        UrlOpener.open(URL.URL_UNBIND_PAGE);
        EventMapData mapData = new EventMapData();
        mapData.page_type = "account_code";
        mapData.page_name = "验证码校验账号";
        mapData.cli_res_type = "change";
        Util.clickEvent(mapData);
    }

    /**
     * Expects a response shaped like {"body":{"phone":...}}. A missing body, missing phone key,
     * empty input or unparsable JSON all yield "".
     */
    private String optPhoneNum(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject json = new JSONObject(s);
                JSONObject body = json.optJSONObject("body");
                if (body != null) {
                    return body.optString("phone", "");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return "";
    }

}
