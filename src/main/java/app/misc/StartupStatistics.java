/*
 * Sends app-launch statistics and a once-a-day system-init request over HTTP. Launch reports enter
 * through postLaunchStat, which schedules postLaunchStatWithRetry on the application handler;
 * while there is no account, the OAID is still being fetched or there is no network, the report is
 * rescheduled with growing delays, and after maxRetries it is sent anyway through sendLaunchStat
 * and uploadLaunchStat. The upload signs its parameters, adds a JSON "datapoint" and an escaped
 * User-Agent, and watches replies for certificate errors. sendSystemInit uses the stored
 * SYS_INIT_DATE preference to skip days already reported.
 */
package app.misc;

import android.os.Handler;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener2;

import util.RsaUtil;
import util.SimInfoUtil;
import util.StringUtil;

import certerror.CertErrorState;

import java.util.HashMap;

import org.json.JSONObject;

import s3.RequestSigner;

public class StartupStatistics {
    public static final String initDateKey = "SYS_INIT_DATE";
    /**
     * RSA public key used by sendSystemInit to encrypt the subscriber id before it is added to the
     * URL.
     */
    public static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyfydO3AeznV8gJlS14todEm+tOoXwCK/Nc9zTLHWWgIzfp2L3etUCoBw6CGn4asgR1Das1WpG6Z9rVvYlQ4IyKcTsa+eDXmRdEj0tYuIeH7X1uDQ9O7i15QaJEGovP6hfHOGvNnUj2EdTVu8hWLPBkFmZchZdfQfZZWaF4XkOsQIDAQAB";
    public static final String protocolDateKey = "zy_protocol_date";
    // 最大重试次数
    public static final int maxRetries = 3;
    // 重试延迟（单位：毫秒）
    public static final long[] retryDelays = {2000, 60000, 180000};
    public static void repostLaunchStat(String url, String openScreenType, String startType, String launchType, String launchKey, Object ext, int retryCount) {
        postLaunchStatWithRetry(url, openScreenType, startType,launchType, launchKey, ext, retryCount);
    }

    public static void sendLaunchStat(String url, String openScreenType, String startType, String launchType, String launchKey, Object ext) {
        uploadLaunchStat(url, openScreenType, startType, launchType, launchKey, ext);
    }

    public static void sendLaunchStatBasic(String url, String openScreenType, String startType) {
        // Goes through the retry path with launch type, key and ext left null, so those fields are
        // left out of the datapoint.
        postLaunchStat(url, openScreenType, startType, null, null, null);
    }

    public static void uploadLaunchStat(String url, String openScreenType, String startType, String launchType, String launchKey, Object ext) {
        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new HttpEventListener2() {

            @Override
            public void onHttpEvent(HttpEvent msg, int what, Object obj) {
                // A what of 0 carries an error string; only an SSL handshake failure caused by
                // path validation, or by a certificate that is expired or not yet valid, marks and
                // reports a certificate error.
                switch (what) {
                    case 0:
                        try {
                            String errStr = (String) obj;
                            if (!TextUtils.isEmpty(errStr)) {
                                if (errStr.contains("SSLHandshakeException")) {
                                    if (errStr.contains("ExtCertPathValidatorException")
                                            || (null != msg && null != msg.error && !TextUtils.isEmpty(msg.error.message)
                                            && (msg.error.message.contains("CertificateNotYetValidException") || msg.error.message.contains("CertificateExpiredException")))) {
                                        CertErrorState.sslCertError = true;
                                        CertErrorState.reportCertError(null);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // Covers a non-string obj, which makes the cast throw; the payload is
                            // logged instead.
                            LOG.W("StatisticsAppStart", obj == null ? "" : obj.toString());
                        }
                        break;
                    case 5: {
                        SPHelperTemp.getInstance().setBoolean("phone_time_tip_never", false);
                        break;
                    }
                }
            }
        });
        url = URL.appendURLParam(url);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usr", Account.getInstance().getUserName());
        // "usr" is present only while RequestSigner.sign runs and is taken out before the request
        // is posted.
        RequestSigner.sign(params);
        params.remove("usr");
        String dataPoint = "";
        try {
            JSONObject object = new JSONObject();
            object.put("action_type", "launch");
            object.put("station_uid", "S160760228665437");

            // Blank arguments are left out of the JSON rather than sent as empty strings.
            if (!StringUtil.isBlank(openScreenType)) {
                object.put("oppen_screen_type", openScreenType);
            }
            if (!StringUtil.isBlank(startType)) {
                object.put("start_type", startType);
            }
            if (!StringUtil.isBlank(launchType)) {
                object.put("launch_type", launchType);
            }
            if (!StringUtil.isBlank(launchKey)) {
                object.put("launch_key", launchKey);
            }
            if (ext != null) {
                object.put("ext", ext);
            }
            dataPoint = object.toString();
        } catch (Exception e) {
        }
        // A JSON failure leaves dataPoint empty, and the request then goes out without a datapoint
        // field.
        if (!TextUtils.isEmpty(dataPoint)) {
            params.put("datapoint", dataPoint);
        }
        String ua = getUserAgent();
        if (!TextUtils.isEmpty(ua)) {
            mHttpChannel.addHeader("User-Agent", ua);
        }
        mHttpChannel.postParams(url, params);

    }

    // 重发上传request
    public static void postLaunchStatWithRetry(final String url, final String openScreenType, final String startType, final String launchType, final String launchKey, final Object ext, final int retryCount) {
        Handler handler = IreaderApplication.getInstance().getHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Trace from a count of 0 while the condition holds: runs after 2000, 60000 and
                // 180000 ms, then count 3 waits 2000 ms and sends regardless, since 3 is not below
                // maxRetries.
                if (!Account.getInstance().hasAccount() || DeviceInfor.isGettingOAID() || Device.getNetType() == -1) {
                    if (retryCount < maxRetries) {
                        repostLaunchStat(url, openScreenType, startType, launchType, launchKey, ext, retryCount + 1);
                        return;
                    }
                }
                sendLaunchStat(url, openScreenType, startType, launchType, launchKey, ext);
            }
        }, retryDelays[retryCount % retryDelays.length]);
    }

    public static void postLaunchStat(String url, String openScreenType, String startType, String launchType, String launchKey, Object ext) {
        postLaunchStatWithRetry(url, openScreenType, startType, launchType, launchKey, ext, 0);
    }

    public static String getUserAgent() {
        StringBuffer sb = new StringBuffer();
        try {
            String orgUA = System.getProperty("http.agent");
            int length = orgUA.length();
            for (int i = 0; i < length; i++) {
                char c = orgUA.charAt(i);
                if ((c > 0x1f) && (c < 0x7f)) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }

        } catch (Throwable e) {
        }
        return sb.toString();
    }

    public static void sendSystemInit(String url) {
        int day = SPHelperTemp.getInstance().getInt(initDateKey, 0);
        // The stored day is written only when the request reports what == 5, so a failed attempt
        // is retried on the next call the same day.
        if (Util.isToday(day)) {
            return;
        }
        if (Device.getNetType() == -1) {
            return;
        }
        HttpChannel mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new HttpEventListener2() {

            @Override
            public void onHttpEvent(HttpEvent msg, int what, Object obj) {
                if (what == 5) {
                    SPHelperTemp.getInstance().setInt(initDateKey, Util.getCurrDate());
                }
            }
        });

        url = URL.appendURLParam(url);
        url += ("&package=" + Device.getPackageId());
        String tel = SimInfoUtil.getSubscriberId(IreaderApplication.getInstance());

        // The phone parameter is added only when both the subscriber id and its encrypted form are
        // non-empty.
        if (!TextUtils.isEmpty(tel)) {
            tel = RsaUtil.encrypt(tel, publicKey);
            if (!TextUtils.isEmpty(tel)) {
                url += ("&mobile_phone=" + tel);
            }
        }
        mHttpChannel.loadUrl(url);

    }

}
