/*
 * Initialises the TTAdSdk once per process and gives access to its ad manager. The configuration
 * takes the stored app id, with a default, and the package name as app name. A custom controller
 * lets the SDK use phone state, external writes and the package list only after privacy consent,
 * and never location. The callers' order matters: getAdManager throws unless init or initSdk has
 * already run.
 */
package ad.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.qq.e.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

import privacy.PrivacyPolicy;
import z3.StatisticsManager;

public class TtAdInitializer {
    public static final String GDT_TAG = "GDT";
    public static final String REWARD_TAG = "ttReward";

    public static boolean initialized = false;

    /**
     * This entry point simply delegates to initSdk.
     */
    public static void init(Context cxt) {
        initSdk(cxt);
    }

    public static void initSdk(Context cxt) {
        if (!initialized) {
            TTAdConfig config= buildConfig(cxt);
            // Both init callbacks are empty, so success or failure is neither logged nor acted
            // upon.
            TTAdSdk.init(cxt, config, new TTAdSdk.InitCallback() {
                @Override
                public void success() {

                }

                @Override
                public void fail(int code, String msg) {

                }
            });

            // The flag is set right after TTAdSdk.init returns, whatever the callback later
            // reports, and getAdManager relies on this flag.
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        // The statistic is tracked on every call, including calls that go on to throw.
        StatisticsManager.getInstance().trackGroup("group_id_ttad_sdk_init");

        // Throws a RuntimeException if initSdk has not run yet in this process.
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * 构造TTAdConfig
     */
    public static TTAdConfig buildConfig(Context context) {
        // The default is used both when the key is missing and, through the check below, when the
        // stored value is empty.
        String appId = SPHelperTemp.getInstance().getString("sp_key_csj_appid","YOUR_CSJ_APP_ID");
        if (TextUtils.isEmpty(appId)) {
            appId = "YOUR_CSJ_APP_ID";
        }
        LOG.I("TTAdManagerHolder", "appId = " + appId);
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) // 使用TextureView播放视频广告
                .appName(getAppName(context)) // 应用名称
                .titleBarTheme(1) // 落地页主题
                .allowShowNotify(true) // 是否允许显示通知
                .allowShowPageWhenScreenLock(true)
                .debug(false) // 是否debug
                .directDownloadNetworkType(4)
                .supportMultiProcess(false) // 是否支持多进程
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        // 是否能使用定位
                        return false;
                    }

                    // Allowed only on API levels below 30 and after privacy consent: API 29 with
                    // consent gives true, API 30 gives false.
                    @Override
                    public boolean isCanUsePhoneState() {
                        // 是否能使用电话状态
                        return Build.VERSION.SDK_INT < 30 /*Build.VERSION_CODES.R*/ && PrivacyPolicy.isAgreed();
                    }

                    // Writing to external storage follows the privacy consent only, with no API
                    // level check.
                    @Override
                    public boolean isCanUseWriteExternal() {
                        // 是否能使用写入权限
                        return PrivacyPolicy.isAgreed();
                    }

                    @Override
                    public boolean alist() {
                        // 是否能使用程序包列表
                        return PrivacyPolicy.isAgreed();
                    }

                    // No custom location is supplied, in line with isCanUseLocation returning
                    // false.
                    @Override
                    public TTLocation getTTLocation() {
                        // 获取自定义定位信息
                        return null;
                    }

                    // No IMEI is supplied to the SDK.
                    @Override
                    public String getDevImei() {
                        // 使用device id
                        return null;
                    }

                    // No OAID is supplied to the SDK.
                    @Override
                    public String getDevOaid() {
                        // oaid
                        return null;
                    }
                })
                .build();
    }

    /**
     * Returns the package name, not a display label. The string resource app_name is used only
     * when the package lookup throws NameNotFoundException.
     */
    public static String getAppName(Context ctx) {
        String mAppName = "";
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            mAppName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            mAppName = ctx.getResources().getString(R.string.app_name);
        }
        return mAppName;
    }
}
