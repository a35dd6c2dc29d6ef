/*
 * Presenter for the "mine" tab, which binds login state, today's reading time, night mode, the
 * message red point and server-fetched page data (such as VIP, recharge and voucher links) to
 * MineFragment, and routes taps to web pages, plugins and activities. onCreate builds the
 * MeDataFetcher and AccountQueryer and registers account-change and avatar listeners, which
 * onDestroy removes. bindMeData runs from onViewCreated, onResume, handler message 910030 and
 * account changes; it posts its work through IreaderApplication and checks the view before
 * binding. Fetch results replace mData, and the recharge, VIP, voucher and personal-center jumps
 * later read from it. Jumps that need an account go through doWithCheckLogin, which runs the
 * action at once when logged in and otherwise passes it to the login flow.
 */
package com.torbedor.iReader.ui.presenter;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AccountQueryCallback;
import com.torbedor.iReader.account.AccountQueryer;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.SettingLauncher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.uploadicon.AvatarInfo;
import com.torbedor.iReader.uploadicon.AvatarManager;

import java.util.Map;

import e8.BookOpener;

import mine.MeDataFetcher;
import mine.UrlConstants;

import model.MeData;

public class MinePresenter extends FragmentPresenter<MineFragment> {
    private static final String TAG = "MinePresenter";

    /**
     * Captured in onCreate, and most jumps use it as the context for opening pages.
     */
    private Activity mCurActivity;
    private ConfigChanger mConfigChanger;
    private String mRedPointLastUpdateTime;

    private AccountQueryer mAccountQueryer;
    /**
     * Last user name that was bound. It starts empty, so the first bind with any stored name
     * counts as a change; bindMeData compares against it to detect account switches.
     */
    private String mUserName = "";
    /**
     * Starts as an empty MeData and is replaced whole by each successful fetch.
     */
    private MeData mData = new MeData();
    private MeDataFetcher mFetcher;

    /**
     * Only a successful query matters: it rebinds the login view on a posted runnable, after
     * checking that the view is still attached.
     */
    private AccountQueryCallback mAccountQueryCallback = new AccountQueryCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(boolean successed, Bundle extras) {
            if (successed) {
                IreaderApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().bindLoginView();
                    }
                });
            }
        }
    };

    public MinePresenter(MineFragment view) {
        super(view);
    }

    /**
     * Applies the stored night-mode flag with false as the second argument, unlike the toggle
     * path, which passes true.
     */
    public void bindLocalData() {
        if (!isViewAttached()) {
            return;
        }

        getView().bindNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight, false);
    }

    public void bindMeData() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                if (!Account.getInstance().isLogin()) {
                    getView().bindUnLoginView();
                    // a guest's account gets the page's links (VIP, recharge) from the server too,
                    // once for each account
                    if (Account.getInstance().hasAccount() && !mUserName.equals(Account.getInstance().getUserName())) {
                        mUserName = Account.getInstance().getUserName();
                        mFetcher.fetch();
                    }
                } else {
                    // The loading view is shown only when the user name differs from the last
                    // bind; for example, right after login mUserName is still "" or the old name.
                    if (!mUserName.equals(Account.getInstance().getUserName())) {
                        getView().bindLoadingView();
                    }
                    mUserName = Account.getInstance().getUserName();
                    getView().bindLoginView();
                    // Integer division by 60 truncates, so 150 becomes 2.
                    getView().bindTimeTody(Util.getTodayReadingTime() / 60);
                    // When logged in, the account query and the page-data fetch both run on every
                    // bind, unlike the guest branch.
                    mAccountQueryer.query();
                    mFetcher.fetch();
                }
            }
        });
    }

    public void bindMsgRedPoint() {
        if (isViewAttached()) {
            getView().bindRedView(PushManager.getInstance().getMsgRedPointCount());
        }
    }

    /**
     * Reads the current night flag and inverts it, so true becomes false. It applies the new value
     * through the overload, updates the view with true as the second flag, and logs a plain
     * "msg_night" event as well as the one logged by the overload.
     */
    public void checkNightMode() {
        boolean checkMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        checkMode = !checkMode;
        checkNightMode(checkMode);
        getView().bindNightMode(checkMode, true);
        BEvent.event("msg_night");
    }

    /**
     * The ConfigChanger is created lazily on first use. The new mode is then sent to the view's
     * handler as message 910029 with the boolean as obj.
     */
    public void checkNightMode(boolean checkMode) {
        if (mConfigChanger == null) {
            mConfigChanger = new ConfigChanger();
        }
        mConfigChanger.enableNightMode(checkMode, false);

        Message msg = getView().getHandler().obtainMessage();
        msg.what = 910029;
        msg.obj = checkMode;
        getView().getHandler().sendMessage(msg);

        ArrayMap<String, String> map = new ArrayMap<>();
        // For example, switching night mode on gives tg="0".
        map.put("tg", checkMode ? "0" : "1");  // 切换后状态
        BEvent.event("msg_night", map);

        // [事件上报开始]
        Map<String, String> paramMap = new ArrayMap<>();
        paramMap.put("bar", "my");
        paramMap.put("page_type", "mine");
        paramMap.put("cli_res_type", "switch_day_and_night");
        // The reported mode is read back from the read config after enableNightMode, so it
        // reflects the state after the switch.
        paramMap.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
        BEvent.clickEvent(paramMap, true, null);
    }

    /**
     * When not logged in, the runnable goes to the login flow rather than being dropped.
     */
    private void doWithCheckLogin(Runnable run) {
        if (Account.getInstance().isLogin()) {
            run.run();
        } else {
            AccountHelper.loginWithCallback(mCurActivity, run);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        switch (msg.what) {
            // Tab re-selection scrolls to the top and rebinds data; if the view is detached it
            // returns false directly without reaching the superclass.
            case 910030:
                ret = true;
                if (!isViewAttached()) {
                    return false;
                }
                getView().scrollToTop();
                bindMeData();
                // [事件上报 开始]
                Map<String, String> paramMap = new ArrayMap<>();
                paramMap.put("page_type", "tab_bar");
                paramMap.put("cli_res_type", "fn_tab");
                paramMap.put("cli_res_id", "3");
                paramMap.put("act_type", "top");
                BEvent.clickEvent(paramMap, true, null);
                // [事件上报 结束]
                break;
            // This is the same code that jumpToMessageCenter sends to the view's handler.
            case 910031:
                bindMsgRedPoint();
                // 继续交给父类处理
            default:
                ret = false;
                break;
        }

        // Only the 910030 branch leaves ret true, so every other code, including 910031, reaches
        // the superclass.
        if (ret) {
            return ret;
        }

        return super.handleMessage(msg);
    }

    /**
     * Tracking parameters are appended inside the runnable, so they are added when the page
     * actually opens, which may be after login.
     */
    private void jumpWithCheckLogin(final String url) {
        doWithCheckLogin(new Runnable() {
            @Override
            public void run() {
                BookOpener.open(mCurActivity, URL.appendURLParamNoSign(url), null);
            }
        });
    }

    public void jumpToAccount() {
        jumpWithCheckLogin(Util.pinUrlParam(UrlConstants.ACCOUNT_URL, "pk=CLI_MyProperty&pca=mine"));
    }

    public void jumpToAllBooks() {
        doWithCheckLogin(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("pos", "1");
                BEvent.event("sd04", map);

                BookOpener.open(mCurActivity, BookOpener.getFragmentUrl("CloudFragment"), null);
            }
        });
    }

    public void jumpToCenter() {
        doWithCheckLogin(new Runnable() {
            @Override
            public void run() {
                BEvent.event("homepage");

                Bundle bundle = new Bundle();
                // The avatar info may be null, in which case an empty frame string is sent.
                AvatarInfo avatarInfo = AvatarManager.getInstance().getAvatarInfo();
                bundle.putString("userName", Account.getInstance().getUserName());
                bundle.putString("userIcon", Account.getInstance().getUserIcon());
                bundle.putString("avatarFrame", avatarInfo == null ? "" : avatarInfo.avatarFrame);
                // Reading times come from the latest fetched mData.
                bundle.putLong("todayTime", mData.readData.todayTime);
                bundle.putLong("totalTime", mData.readData.totalTime);
                BookOpener.open(mView.getActivity(), "plugin://pluginwebdiff_bookdetail/PersonalFragment", bundle);
            }
        });
    }

    public void jumpToHelp() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", "2");
        BEvent.event("mu0801", map);

        String url = Util.pinUrlParam(URL.URL_HELPER_CENTER, "pk=CLI_myFeedback&pca=mine");
        Intent intent = new Intent(mCurActivity, ActivityWeb.class);
        intent.putExtra("url", url);
        intent.putExtra("hideRightIcon", true);
        mCurActivity.startActivity(intent);
        Util.overridePendingTransition(mCurActivity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public void jumpToLv() {
        BookOpener.open(mCurActivity, UrlConstants.LV_URL, null);
    }

    public void jumpToMessageCenter() {
        doWithCheckLogin(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                // Sending 910031 makes the red point rebind, and the stored message count is then
                // cleared.
                Message msg = getView().getHandler().obtainMessage();
                msg.what = 910031;
                getView().getHandler().sendMessage(msg);
                PushManager.getInstance().clearMsgCount(0);
                // 上报数据
                BEvent.event("msg_center");
                // 打开我的消息列表
                String url = BookOpener.getFragmentUrl("MessageFragment");
                BookOpener.open(mView.getActivity(), url, null);
                // 更新时间戳
                if (!TextUtils.isEmpty(mRedPointLastUpdateTime)) {
                    SPHelper.getInstance().setString("me_red_point", mRedPointLastUpdateTime);
                    mRedPointLastUpdateTime = null;
                }
            }
        });
    }

    public void jumpToPrefer() {
        BookOpener.open(mCurActivity, Util.pinUrlParam(UrlConstants.PREFER_URL, "pk=CLI_prefer_set&pca=mine"), null);
    }

    public void jumpToRecharge() {
        // The recharge URL comes from the fetched data; parameters without a signature are added
        // first, then the tracking parameters.
        BookOpener.open(mCurActivity, Util.pinUrlParam(URL.appendURLParamNoSign(mData.recharge.getUrl()), "pk=CLI_recharge&pca=mine"), null);
    }

    public void jumpToSatisfaction() {
        BookOpener.open(mCurActivity, URL.appendURLParamNoSign(URL.URL_SATISFATION), null);
    }

    public void jumpToSetting() {
        BEvent.event("mu05");

        SettingLauncher.open(mCurActivity);
        Util.overridePendingTransition(mCurActivity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public void jumpToVIP() {
        // Same construction as recharge, but using the VIP link and its own tracking key.
        BookOpener.open(mCurActivity, Util.pinUrlParam(URL.appendURLParamNoSign(mData.vip.getUrl()), "pk=CLI_my_vip&pca=mine"), null);
    }

    public void jumpToVouchers() {
        jumpWithCheckLogin(Util.pinUrlParam(mData.vouchers.getUrl(), "pk=CLI_my_gift&pca=mine"));
    }

    public void login() {
        AccountHelper.login(mCurActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fetcher and queryer must exist before onViewCreated calls bindMeData, which uses
        // both.
        mCurActivity = getView().getActivity();
        mFetcher = new MeDataFetcher(mMeDataCallback);
        mAccountQueryer = new AccountQueryer();
        mAccountQueryer.setCallback(mAccountQueryCallback);

        Account.getInstance().addAccountChangeCallback(mAccountChangeCallback);

        AvatarManager.getInstance().setRequestListener(new MineRely.IRequestListener() {
            @Override
            public void onLoadComplete() {
                // The avatar listener is global to AvatarManager and points at this presenter's
                // view until onDestroy clears it.
                mView.refreshAvatar();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes both listeners that onCreate registered so they stop calling into this
        // presenter.
        AvatarManager.getInstance().setRequestListener(null);
        Account.getInstance().removeAccountChangeCallback(mAccountChangeCallback);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Each resume rebinds data, night mode and the red point, then refreshes push state and
        // uploads tasks.
        bindMeData();
        bindLocalData();
        bindMsgRedPoint();
        PushManager.getInstance().refresh();
        TaskMgr.getInstance().uploadTasks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindMeData();
    }

    private MeDataFetcher.MeDataCallback mMeDataCallback = new MeDataFetcher.MeDataCallback() {
        @Override
        public void onSuccess(MeData data) {
            // mData is replaced on the callback's thread before the bind is posted; the runnable
            // reads the field when it runs.
            mData = data;
            IreaderApplication.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().bindView(mData);
                }
            });
        }

        @Override
        public void onFail(Exception e) {
            if (!isViewAttached()) {
                return;
            }
            // Code 50000 forces a logout with a fixed toast; other JSON codes show the exception
            // message, a network error shows a fixed toast, and any other exception is ignored.
            if (e instanceof JSONCodeException) {
                final int code = ((JSONCodeException) e).mCode;
                if (code == 50000) {
                    Account.getInstance().logout();//强制退出
                    APP.showToast("账号已下线，请重新登录");
                } else {
                    APP.showToast(e.getMessage());
                }
            } else if (e instanceof NetworkErrorException) {
                APP.showToast("您的网络状态不好");
            }
        }
    };

    private IAccountChangeCallback mAccountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldAccountName, String newAccountName) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldAccountName, String newAccountName) {
            if (!isViewAttached()) {
                return false;
            }
            bindMeData();
            return false;
        }
    };

}
