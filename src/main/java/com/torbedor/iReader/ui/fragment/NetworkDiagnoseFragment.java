/*
 * Runs a network diagnosis screen. It fills in device details, resets three check rows to a
 * pending state, spins a radar view and, one second later, asks NetworkDiagnosePresenter to start
 * its tasks. The presenter reports back through the public set...Result methods. Each writes a
 * row's IP or error text and a latency figure that adds 333 ms to the measured time, and
 * setDiagnoseResultInfo ends the run with the verdict and the screenshot button. The root view is
 * inflated once and kept, so a recreated view skips the reset and the rerun. With no network, an
 * empty-state panel replaces the results and leads the user to network settings.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppTopicConfig;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.tools.NetworkTypeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.NetworkDiagnoseActivity;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.NetworkDiagnosePresenter;
import com.torbedor.iReader.ui.view.networkDiagnose.DiagnoseScrollView;
import com.torbedor.iReader.ui.view.networkDiagnose.ShaderRotateView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class NetworkDiagnoseFragment extends BaseFragment<NetworkDiagnosePresenter> implements View.OnClickListener {
    public static final String TAG = NetworkDiagnoseActivity.class.getSimpleName();
    private TextView mDiagnoseNetType;
    private TextView mDiagnoseBrand;
    private TextView mDiagnoseOS;
    private TextView mDiagnoseUsername;
    private TextView mDiagnoseScreenshot;
    private TextView mDiagnoseDnsResult;
    private TextView mDiagnoseChecking_1;
    private TextView mDiagnoseLinkResult;
    private TextView mDiagnoseChecking_2;
    private TextView mDiagnoseChecking_3;
    private TextView mDiagnoseCDNResult;
    private TextView mDiagnoseResult;
    private TextView mDiagnoseLinkError;
    private TextView mDiagnoseCDNError;
    private DiagnoseScrollView mScrollView;
    private ShaderRotateView mShaderRotateView;
    private EmptyUI mEmptyUI;
    /**
     * Starts true and becomes false only when onCreateView returns the cached root view, so
     * onViewCreated and onActivityCreated leave the earlier results on screen instead of resetting
     * them and starting another run.
     */
    private boolean needDiagnose = true;
    /**
     * Inflated once and reused on every later onCreateView; it also serves as the parent container
     * for the empty-state panel.
     */
    private View mRooView;

    /**
     * 上次点击截屏按钮的时间，毫秒
     */
    private long mLastClick;

    // 控制debug模式开关
    private int mClickCountCopyRight = 0;
    // 点击时间检测
    private long mClickTimeStamp = 0;

    /**
     * The presenter is given a reference to this fragment, and the result methods below are how it
     * reports back. A fragment built any other way has no presenter, and most methods here use
     * mPresenter without a null check.
     */
    public static NetworkDiagnoseFragment newInstance() {
        NetworkDiagnoseFragment fragment = new NetworkDiagnoseFragment();
        fragment.setPresenter(new NetworkDiagnosePresenter(fragment));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A state of -1 is treated as having no connection, so the results are hidden and the
        // empty-state panel is shown instead.
        if (Device.getNetState() == -1) {
            mScrollView.setVisibility(View.GONE);
            // The panel is created lazily, only once, from a factory looked up through ApiMgr. If
            // no factory is registered, mEmptyUI stays null and only the hidden scroll view
            // remains.
            if (mEmptyUI == null) {
                EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
                if (factory != null) {
                    mEmptyUI = factory.create((ViewGroup) mRooView);
                    mEmptyUI.setErrorTipText("设备未连接网络");
                    mEmptyUI.setErrorBtnText("连接网络");
                    mEmptyUI.onErrorClick(new Function1<EmptyUI, Unit>() {
                        @Override
                        public Unit invoke(EmptyUI emptyUI) {
                            mPresenter.jumpToNetSetting();
                            return null;
                        }
                    });
                }
            }
            if (mEmptyUI != null) {
                mEmptyUI.onError();
            }
        } else {
            // This runs on the first view creation only. The error rows start hidden, the scroll
            // view is tied to the radar view and the device info is filled in before
            // onActivityCreated starts the checks.
            if (needDiagnose) {
                if (mEmptyUI != null) {
                    mEmptyUI.hide();
                }
                mScrollView.setVisibility(View.VISIBLE);
                mDiagnoseLinkError.setVisibility(View.GONE);
                mDiagnoseCDNError.setVisibility(View.GONE);
                mScrollView.bindRotateView(mShaderRotateView);
                setUserInfo();
            }
        }
        // Registered in both branches, so the hidden debug click counter works even when the
        // device is offline.
        mDiagnoseOS.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needDiagnose) {
            // Starts a run only if the presenter has not finished one and the results are visible.
            // When offline, the scroll view is GONE, so this falls to the else branch. The
            // screenshot button is hidden while checks run and is shown again by
            // setDiagnoseResultInfo.
            if (mPresenter != null && mScrollView != null && !mPresenter.isDiagnoseFinish() && mScrollView.getVisibility() == View.VISIBLE) {
                mDiagnoseScreenshot.setVisibility(View.INVISIBLE);
                executeDiagnose();
            } else {
                if (mDiagnoseScreenshot != null) {
                    mDiagnoseScreenshot.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 执行体检工作
     */
    private void executeDiagnose() {
        // Every row is put back to its pending text in the tertiary color, and the overall result
        // in the secondary color, so results from an earlier run do not linger.
        mDiagnoseChecking_1.setText(APP.getString(R.string.diagnose_checking));
        mDiagnoseChecking_1.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseChecking_2.setText(APP.getString(R.string.diagnose_checking));
        mDiagnoseChecking_2.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseChecking_3.setText(APP.getString(R.string.diagnose_checking));
        mDiagnoseChecking_3.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseDnsResult.setText(APP.getString(R.string.diagnose_result_tip));
        mDiagnoseDnsResult.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseLinkResult.setText(APP.getString(R.string.diagnose_result_tip));
        mDiagnoseLinkResult.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseCDNResult.setText(APP.getString(R.string.diagnose_result_tip));
        mDiagnoseCDNResult.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseResult.setText(APP.getString(R.string.diagnose_result_tip));
        mDiagnoseResult.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
        mShaderRotateView.startRotate();// 开始转动
        // The presenter's tasks start 1000 ms after the radar begins turning, on the app's current
        // handler.
        APP.getCurrHandler().postDelayed(new Runnable() {//延迟1000ms,开始执行任务
            @Override
            public void run() {
                mPresenter.startTasks();
            }
        }, 1000);
    }

    /**
     * 设置设备信息
     */
    @SuppressLint("SetTextI18n")
    private void setUserInfo() {
        // An empty or null type name falls back to the unknown-network label instead of showing
        // the prefix with nothing after it.
        String netTypeName = NetworkTypeUtil.getNetTypeName(APP.getAppContext());
        if (TextUtils.isEmpty(netTypeName)) {
            mDiagnoseNetType.setText((APP.getString(R.string.diagnose_unknown_net_type)));
        } else {
            mDiagnoseNetType.setText(APP.getString(R.string.diagnose_net_type_prefix) + netTypeName);
        }
        mDiagnoseBrand.setText(APP.getString(R.string.diagnose_phone_brand) + DeviceInfor.mModelNumber);
        mDiagnoseOS.setText(APP.getString(R.string.diagnose_phone_os) + Build.VERSION.RELEASE);
        // When the account has no user name, the default-username text is shown after the prompt.
        StringBuilder stringBuilder = new StringBuilder(APP.getString(R.string.diagnose_username_tip));
        String username = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(username)) {
            stringBuilder.append(APP.getString(R.string.diagnose_default_username));
        } else {
            stringBuilder.append(username);
        }
        mDiagnoseUsername.setText(stringBuilder.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds all the views only on first inflation. Later calls skip this and keep the same
        // widgets and listeners.
        if (mRooView == null) {
            mRooView = inflater.inflate(R.layout.fragment_networkdiagose, container, false);
            mScrollView = mRooView.findViewById(R.id.diagnose_sv_network);
            mDiagnoseResult = mRooView.findViewById(R.id.diagnose_tv_result);
            mDiagnoseNetType = mRooView.findViewById(R.id.diagnose_tv_net_type);
            mDiagnoseChecking_1 = mRooView.findViewById(R.id.dignose_tv_checking_1);
            mDiagnoseChecking_2 = mRooView.findViewById(R.id.dignose_tv_checking_2);
            mDiagnoseChecking_3 = mRooView.findViewById(R.id.dignose_tv_checking_3);
            mDiagnoseDnsResult = mRooView.findViewById(R.id.diagnose_tv_dns_result);
            mDiagnoseLinkResult = mRooView.findViewById(R.id.diagnose_tv_link_result);
            mDiagnoseCDNResult = mRooView.findViewById(R.id.diagnose_tv_cdn_result);
            mDiagnoseBrand = mRooView.findViewById(R.id.diagnose_tv_phone_brand);
            mDiagnoseOS = mRooView.findViewById(R.id.diagnose_tv_phone_os);
            mDiagnoseUsername = mRooView.findViewById(R.id.diagnose_tv_username);
            mDiagnoseScreenshot = mRooView.findViewById(R.id.diagnose_tv_screenshot);
            mDiagnoseLinkError = mRooView.findViewById(R.id.dignose_tv_checking_link_error);
            mDiagnoseCDNError = mRooView.findViewById(R.id.dignose_tv_checking_cdn_error);
            mShaderRotateView = mRooView.findViewById(R.id.diagnose_radar);

            mDiagnoseScreenshot.setOnClickListener(this);
        } else {
            needDiagnose = false;
        }
        return mRooView;
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.diagnose_network_button);
    }
    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.diagnose_network_button);
    }
    /**
     * 点击事件
     *
     * @param v view
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // One listener serves every clickable view, and it is told apart by view id. Each branch
        // except the throttled screenshot return reaches the tracking call at the end.
        if (v.getId() == R.id.bt_net_error) {
            mPresenter.jumpToNetSetting();
        } else if (v.getId() == R.id.diagnose_tv_screenshot) {
            // 点击截屏按钮，保存结果
            if (System.currentTimeMillis() - mLastClick <= 3000L) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            mLastClick = System.currentTimeMillis();
            mPresenter.saveDiagnoseReultInGallery(mScrollView);
        } else if (v.getId() == R.id.diagnose_tv_customer) {
            // Any failure to open the dialer, such as a device with no activity for ACTION_DIAL,
            // is caught and reported with a toast.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + APP.getString(R.string.about_telphone)));
                startActivity(intent);
                if (getActivity() != null) {
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                }
            } catch (Exception e) {
                APP.showToast(R.string.telphone_null);
            }
        } else if (v.getId() == R.id.diagnose_tv_phone_os) {
            // 快速连续点击超过50次 进入调试模式
            if (mClickTimeStamp != 0 && Math.abs((System.currentTimeMillis() - mClickTimeStamp)) > 1000) {
                mClickCountCopyRight = 0;
            } else {
                mClickCountCopyRight++;
            }
            mClickTimeStamp = System.currentTimeMillis();
            // The switch turns on at the 51st unbroken increment. Every further quick click sets
            // the flag again and shows the toast again.
            if (mClickCountCopyRight > 50) {
                AppTopicConfig.debugEnabled = true;
                APP.showToast("ok");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        // Stops the radar animation before the fragment is torn down.
        if (mShaderRotateView != null) {
            mShaderRotateView.stopRotate();
        }
        super.onDestroy();
    }

    /**
     * 设置诊断结果信息
     *
     * @param normal true 正常
     */
    public void setDiagnoseResultInfo(boolean normal) {
        // Final verdict: the secondary color means normal and the accent color means abnormal. The
        // screenshot button reappears, and the radar view is given the result.
        if (normal) {
            mDiagnoseResult.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
            mDiagnoseResult.setText(APP.getString(R.string.diagnose_result_normal));
        } else {
            mDiagnoseResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            mDiagnoseResult.setText(APP.getString(R.string.diagnose_result_abnormal));
        }
        mDiagnoseScreenshot.setVisibility(View.VISIBLE);
        mShaderRotateView.setResult(normal); // 设置结果
    }

    /**
     * 设置GSLB域名解析结果
     *
     * @param dnsTime 解析时间
     * @param gslbIp  解析IP
     * @param result  解析结果  true-成功；false-失败
     */
    public void setLinkDNSLookUpResult(long dnsTime, String gslbIp, boolean result) {
        // On success, only the resolved IP is shown, and the link row's timing is left for
        // setHttpLinkResult. On failure, this method also fills the link result row with the time
        // and the abnormal label.
        if (result) {
            mDiagnoseChecking_2.setText(APP.getString(R.string.diagnose_ip_tip) + "（" + gslbIp + "）");
            mDiagnoseChecking_2.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        } else {
            mDiagnoseChecking_2.setText(APP.getString(R.string.diagnose_link_abnormal));
            mDiagnoseChecking_2.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            long totalTime = dnsTime + 333L; // 显示时间：解析时间加上333ms
            // For example, dnsTime 120 shows "453/ms " followed by the abnormal text.
            mDiagnoseLinkResult.setText(totalTime + "/ms " + APP.getString(R.string.diagnose_abnormal));
            mDiagnoseLinkResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        }
    }

    /**
     * GSLB的DNS失败
     *
     * @param dnsTime 解析时间
     */
    public void setDNSServerFailResult(long dnsTime) {
        mDiagnoseChecking_1.setText(APP.getString(R.string.diagnose_dns_abnormal_tip));
        mDiagnoseChecking_1.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        // The displayed time comes from the presenter's recorded DNS server task time.
        long taskTime = mPresenter.getmDNSServerTaskTime(); // 任务完成时间
        long totalTime = taskTime + 333L; // 显示时间：任务时间加上333ms
        mDiagnoseDnsResult.setText(totalTime + "/ms " + APP.getString(R.string.diagnose_abnormal));
        mDiagnoseDnsResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
    }

    /**
     * GSLB域名解析成功结果
     *
     * @param dnsLookUpTime 解析时间
     * @param gslbIp        解析IP
     */
    public void setDNServerSucessResult(long dnsLookUpTime, String gslbIp) {
        mDiagnoseChecking_1.setText(APP.getString(R.string.diagnose_ip_tip) + "（" + gslbIp + "）");
        // The long addition is evaluated before the string concatenation because the numbers come
        // first. With dnsLookUpTime 80, this reads "413/ms …". Putting a string before the sum
        // would print "80333" instead.
        mDiagnoseDnsResult.setText(dnsLookUpTime + 333L + "/ms " + APP.getString(R.string.diagnose_normal));
        mDiagnoseChecking_1.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseDnsResult.setTextColor(getResources().getColor(R.color.colorOther4));
    }

    /**
     * HTTP下载连接检测结果
     *
     * @param linkTime  下载连接检测时间
     * @param needError true--更新
     * @param result    true-正常；false-异常
     */
    public void setHttpLinkResult(long linkTime, boolean needError, boolean result) {
        // Normal links are shown in colorOther4, and abnormal ones in the accent color. Both show
        // the time plus 333 ms.
        if (result) {
            mDiagnoseLinkResult.setText(linkTime + 333L + "/ms " + APP.getString(R.string.diagnose_normal));
            mDiagnoseLinkResult.setTextColor(getResources().getColor(R.color.colorOther4));
        } else {
            mDiagnoseLinkResult.setText(linkTime + 333L + "/ms " + APP.getString(R.string.diagnose_abnormal));
            mDiagnoseLinkResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            // The extra error line is only shown when the presenter asks for it. Otherwise it is
            // hidden again, which also clears one shown earlier in the same view.
            if (needError) {
                mDiagnoseLinkError.setVisibility(View.VISIBLE);
                mDiagnoseLinkError.setText(APP.getString(R.string.diagnose_link_abnormal));
            } else {
                mDiagnoseLinkError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置CDNDNS域名解析结果
     *
     * @param dnsTime 解析时间
     * @param cdnIp   解析IP
     * @param result  解析结果  true-成功；false-失败
     */
    public void setCDNDNSLookUpResult(long dnsTime, String cdnIp, boolean result) {
        // This follows the same pattern as the link DNS row. A successful lookup shows only the
        // CDN IP, and a failed one writes the time plus 333 ms and the abnormal label into the CDN
        // result row.
        if (result) {
            mDiagnoseChecking_3.setText(APP.getString(R.string.diagnose_ip_tip) + "（" + cdnIp + "）");
            mDiagnoseChecking_3.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        } else {
            mDiagnoseChecking_3.setText(APP.getString(R.string.diagnose_cdn_abnormal));
            mDiagnoseChecking_3.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            long totalTime = dnsTime + 333L; // 显示时间：解析时间加上333ms
            mDiagnoseCDNResult.setText(totalTime + "/ms " + APP.getString(R.string.diagnose_abnormal));
            mDiagnoseCDNResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        }
    }

    /**
     * CDN下载连接检测结果
     *
     * @param cdnTime   下载连接检测时间
     * @param result    true-正常；false-异常
     * @param needError true--更新
     */
    public void setHttpCDNResult(long cdnTime, boolean needError, boolean result) {
        // The arguments come in the same (time, needError, result) order as setHttpLinkResult, so
        // callers must pass needError before result.
        if (result) {
            mDiagnoseCDNResult.setText(cdnTime + 333L + "/ms " + APP.getString(R.string.diagnose_normal));
            mDiagnoseCDNResult.setTextColor(getResources().getColor(R.color.colorOther4));
        } else {
            mDiagnoseCDNResult.setText(cdnTime + 333L + "/ms " + APP.getString(R.string.diagnose_abnormal));
            mDiagnoseCDNResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            // Only an abnormal CDN result can show the extra error line, and only when needError
            // is true. Otherwise, the line is hidden.
            if (needError) {
                mDiagnoseCDNError.setVisibility(View.VISIBLE);
                mDiagnoseCDNError.setText(APP.getString(R.string.diagnose_cdn_abnormal));
            } else {
                mDiagnoseCDNError.setVisibility(View.GONE);
            }

        }
    }
}
