/*
 * Keeps a per-app MIIT certificate (.pem) current and reads its contents, and uses the platform's
 * own OAID lookup when no certificate can be had. requestCertIfDue checks a stored request
 * timestamp and calls requestCertWithCallback at most once per day, as judged by
 * DetailManager.isSameDay. That call posts signed common params to the URL supplied by
 * IdentitySdk's callback and reads pem_url from the reply. A new URL starts downloadCert into the
 * external cache cert folder, and success stores both the timestamp and the URL in
 * PreferenceStore. getCertFilePath and readCertFile then find and read the file, while request and
 * download errors go through reportCertError, which ends in loadNativeOaid.
 */
package com.torbedor.app.identity.oaid;

import android.text.TextUtils;

import com.torbedor.app.identity.IdentitySdk;
import com.torbedor.app.identity.http.CallBackUtil;
import com.torbedor.app.identity.http.HttpRequester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONObject;

import r6.DetailManager;
import r6.PlayDurationTrace;
import r6.PlaySwitchTrace;
import r6.PlayerRecordStore;
import r6.PreferenceStore;

/**
 * MIIT 证书管理：请求证书下载地址、下载证书、查找并读取证书文件。
 * 无法使用证书时，使用原生方式获取 OAID。
 */
public class MiitCertManager {
    private MiitCertManager() {
    }

    /**
     * Returns the one instance, created lazily when InstanceHolder is first loaded; the JVM
     * initialises a class only once, so no locking is needed.
     */
    public static MiitCertManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final MiitCertManager INSTANCE = new MiitCertManager();
    }

    /*日志标签 */
    public static final String LOG_TAG = "Identity-MiitCert-";
    /*SharedPreferences key */
    private static final String KEY_CERT_REQUEST_TIME = "cert_request_time";
    /*SharedPreferences key */
    private static final String KEY_CERT_DOWNLOAD_URL = "cert_download_url";
    public static String baseUrl = "";

    /**
     * 证书下载完成的回调
     */
    public interface CertCallback {
        void onComplete();
    }

    /**
     * 获取pem证书文件名
     *
     * @return
     */
    public static String getCertName() {
        // For package com.example.demo this gives com.example.demo.cert.pem; the same name serves
        // as the download target, the assets entry and the bare-name test in readCertFile.
        return IdentitySdk.getContext().getPackageName() + ".cert.pem";
    }

    public void requestCert() {
        // Same flow with no completion callback; requestCertIfDue goes through here.
        requestCertWithCallback(null);
    }

    /**
     * 请求获取证书地址的接口
     */
    public void requestCertWithCallback(final CertCallback callback) {
        final IdentitySdk.IdentityCallback identityCallback = IdentitySdk.getCallback();
        // With no callback registered the method stops without reaching the native OAID fallback.
        if (identityCallback == null) {
            PlaySwitchTrace.info(LOG_TAG, "IdentityInitHelper.getIdentityCallback() 为 Null");
            return;
        }
        // When the callback reports itself disabled, no network request is made and only the
        // native OAID lookup runs.
        if (!identityCallback.isEnabled()) {
            loadNativeOaid();
            return;
        }
        String methodName = "/usercenter/pem_url/get";
        Map<String, String> heads = identityCallback.signedParams(methodName, null, null);
        Map<String, Object> mapParam = identityCallback.getCommonParams(null);
        //获取证书下载地址接口
        String url = identityCallback.getCertRequestUrl();
        PlaySwitchTrace.info(LOG_TAG, "证书请求下载地址：" + url);
        PlaySwitchTrace.info(LOG_TAG, "param Data：" + mapParam.toString());
        HttpRequester.post(url, mapParam, heads, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // Only code 0 is handled; any other code returns silently, with no error
                    // report and no native OAID fallback.
                    if (code == 0) {
                        JSONObject jsonBody = json.optJSONObject("body");

                        String downLoadUrl = jsonBody.optString("pem_url");

                        PlaySwitchTrace.info(LOG_TAG, "证书下载地址：" + downLoadUrl);
                        if (!TextUtils.isEmpty(downLoadUrl)) {
                            //lastDownLoadUrl
                            String lastDownLoadUrl = PreferenceStore.getString(KEY_CERT_DOWNLOAD_URL, "");
                            // Comparing with the URL saved after the last successful download
                            // avoids fetching the same certificate again; only the timestamp is
                            // refreshed, so requestCertIfDue treats today as done.
                            if (TextUtils.equals(downLoadUrl, lastDownLoadUrl)) {
                                //证书下载地址和本地存储下载地址相同无需下载
                                PreferenceStore.putLong(KEY_CERT_REQUEST_TIME, System.currentTimeMillis());
                                PlaySwitchTrace.info(LOG_TAG, "证书下载地址和本地存储下载地址相同无需下载，直接保存请求时间");
                            } else {
                                //开始下载
                                downloadCert(downLoadUrl, callback);
                                PlaySwitchTrace.info(LOG_TAG, "开始下载证书");
                            }
                        } else {
                            //证书下载地址为空
                            reportCertError("证书接口获取的证书下载地址为空");
                        }
                    }
                } catch (Exception e) {
                    // Parse failures, such as a malformed response body, are reported here and so
                    // end in the native OAID lookup.
                    reportCertError(e.getMessage());
                    PlaySwitchTrace.logException(e);
                }
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                String errorMsg = "证书接口请求失败: " + errCode + errMessage;

                PlaySwitchTrace.info(LOG_TAG, "证书请求下载地址接口请求失败");
                reportCertError(errorMsg);
            }
        });
    }

    /**
     * 下载证书
     *
     * @param downLoadUrl
     * @param callback
     */
    private void downloadCert(final String downLoadUrl, final CertCallback callback) {
        final IdentitySdk.IdentityCallback identityCallback = IdentitySdk.getCallback();
        // Enablement is checked again because this runs later, inside the asynchronous response
        // handler.
        if (!identityCallback.isEnabled()) {
            loadNativeOaid();
            return;
        }
        //下载证书
        final String oaidCertPath = getCertDir();
        PlaySwitchTrace.debug(LOG_TAG, "oaidCertPath : " + oaidCertPath);
        final String certName = getCertName();
        PlaySwitchTrace.debug(LOG_TAG, "certName : " + certName);
        HttpRequester.downloadFile(downLoadUrl, new CallBackUtil.CallBackFile(oaidCertPath, certName) {
            @Override
            public void onResponse(File response) {
                //将请求时间存储
                PlaySwitchTrace.info(LOG_TAG, "证书下载成功");
                // Timestamp and URL are saved only on success, so a failed download keeps the
                // previous URL and the next due request tries again.
                PreferenceStore.putLong(KEY_CERT_REQUEST_TIME, System.currentTimeMillis());
                PreferenceStore.putString(KEY_CERT_DOWNLOAD_URL, downLoadUrl);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                PlaySwitchTrace.info(LOG_TAG, "证书下载失败");
                reportCertError("证书下载失败: " + errMessage);
            }
        });
    }

    /**
     * Forwards the LOG_TAG-prefixed message to the registered callback and then always tries the
     * native OAID lookup.
     */
    public void reportCertError(final String errorMsg) {
        PlaySwitchTrace.info(LOG_TAG, "Sentry上报异常====errorMsg:" + errorMsg);
        IdentitySdk.getCallback().reportError(LOG_TAG + errorMsg);
        //证书数据没有，就使用原生方式获取OAID
        loadNativeOaid();

    }

    /**
     * 使用原生方式获取OAID，本地已有oaid时不再获取
     */
    private void loadNativeOaid() {
        // An OAID already saved short-circuits the lookup, so repeated fallbacks do not query the
        // platform again.
        String localOaid = OAIDHelper.getOaid();
        if (!TextUtils.isEmpty(localOaid)) {
            return;
        }
        try {
            PlayerRecordStore.readNativeOaid(IdentitySdk.getContext(), new PlayDurationTrace() {
                @Override
                public void onOaidResult(String source, String nativeOaid) {
                    PlaySwitchTrace.debug(LOG_TAG, "使用" + source + "存在oaid=" + nativeOaid);
                    // 获取到的oaid有效时才保存
                    if (OAIDHelper.isValidOaid(nativeOaid)) {
                        OAIDHelper.saveOaid(nativeOaid);
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                }

            });
        } catch (Exception e) {
            PlaySwitchTrace.info(LOG_TAG, "使用原生方式获取oaid存在异常");
        }
    }

    /**
     * 清除当天请求证书的时间戳
     */
    public void clearCertRequestTime() {
        PlaySwitchTrace.info(LOG_TAG, "清除当天请求的时间戳");
        // Zero is also the default getLong returns when nothing is stored, so the next
        // requestCertIfDue behaves as if no request had been made.
        PreferenceStore.putLong(KEY_CERT_REQUEST_TIME, 0L);
    }

    private String getCertDir() {
        // External cache directory plus /cert; downloadCert writes here and getCertFilePath looks
        // here first.
        return IdentitySdk.getContext().getExternalCacheDir()
                + File.separator + "cert";
    }

    /**
     * 获取证书路径：优先sd卡，其次assets，都不存在时返回空串
     *
     * @return
     */
    public String getCertFilePath() {
        try {
            String certPath = getCertDir()
                    + File.separator + getCertName();
            File file = new File(certPath);
            // A downloaded copy takes priority over the bundled asset and is returned as a full
            // path.
            if (file.exists()) {
                PlaySwitchTrace.info(LOG_TAG, "sd卡里存在证书：" + certPath);
                return certPath;
            } else {
                //如果sd卡里没有证书判断一下assets里是否存在
                if (IdentitySdk.getContext().getAssets().open(getCertName()) != null) {
                    PlaySwitchTrace.info(LOG_TAG, "assets里存在证书：" + getCertName());
                    // Returns only the bare file name, which readCertFile takes to mean the assets
                    // copy; an exception from open instead goes to the catch and the method
                    // returns the empty string.
                    return getCertName();
                }
            }
        } catch (Throwable e) {
            PlaySwitchTrace.info(LOG_TAG, "异常：" + e.getMessage());
            IdentitySdk.getCallback().reportException(new Exception(LOG_TAG + "getCertFilePath", e));
        }
        PlaySwitchTrace.info(LOG_TAG, "sd卡和assets里都不存在证书");
        return "";
    }

    /**
     * 判断当天是否请求过接口。
     * 未请求过，请求接口拿下载地址=》比较下载地址是否相同=》请求下载证书保存证书=》保存此次请求时间
     * 否无需请求证书直接获取oaid
     */
    public void requestCertIfDue() {
        long certRequestTime = PreferenceStore.getLong(KEY_CERT_REQUEST_TIME, 0L);
        boolean isAlreadyRequested = DetailManager.isSameDay(certRequestTime, System.currentTimeMillis());
        PlaySwitchTrace.info(LOG_TAG, "当天是否请求过下载地址接口：" + (isAlreadyRequested ? "请求过" : "未请求过"));
        // 如果没请求过接口，开始请求
        if (!isAlreadyRequested) {
            // Failed requests and downloads never update the timestamp, so a later call on the
            // same day tries again.
            requestCert();
        }
    }

    /**
     * 读取证书文件内容
     *
     * @param certName
     * @return
     */
    public String readCertFile(String certName) {
        try {
            InputStream inputStream = null;
            // Equality with the bare name selects assets; anything else, such as the full path
            // from getCertFilePath, is opened as a file.
            if (TextUtils.equals(certName, getCertName())) {
                // 只有文件名时读取assets目录里的证书
                PlaySwitchTrace.info(LOG_TAG, "解析assets目录里的证书");
                inputStream = IdentitySdk.getContext().getAssets().open(certName);
            } else {
                // 否则按sd卡路径读取
                PlaySwitchTrace.info(LOG_TAG, "解析sd卡里的证书");
                inputStream = new FileInputStream(certName);
            }

            // 判断证书是否存在
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line gets a newline back to keep the
                    // PEM layout: lines AB and CD become "AB\nCD\n".
                    stringBuilder.append(line).append('\n');
                }
                String cert = stringBuilder.toString();
                inputStream.close();
                return cert;
            }
        } catch (Exception e) {
            // Open or read failures are reported and the method returns the empty string, the same
            // result getCertFilePath gives when nothing is found.
            IdentitySdk.getCallback().reportException(new Exception(LOG_TAG + "parseCert", e));
        }
        PlaySwitchTrace.info(LOG_TAG, "解析assets目录里的证书失败");
        return "";
    }
}
