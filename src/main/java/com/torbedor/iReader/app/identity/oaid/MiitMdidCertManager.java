/*
 * Keeps a certificate file used for OAID lookup up to date, and falls back to a native OAID lookup
 * when the network or the certificate flow fails. getDownloadRequest skips the server call if the
 * stored request time falls on today's date; otherwise requestCertDownloadUrl posts the package
 * name and a sign parameter, and downloadCert saves any new URL's file under the external cache
 * directory. The request time and last URL live in SPHelperTemp and are written only after a
 * successful download or an unchanged URL, so failures leave the day unmarked. getCertFilePath
 * prefers the downloaded file over an asset of the same name, and parseCert reads whichever path
 * it returns into text. Failures go through uploadException, which reports the message and then
 * tries the native lookup.
 */
package com.torbedor.iReader.app.identity.oaid;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.oaid.utils.IGetter;
import com.torbedor.iReader.app.identity.oaid.utils.OAIDFactory;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.util.TimeUtils;

import task.ScrollLoadHelper;

import http.HttpTask;
import com.torbedor.net.HttpChannel;
import http.HttpEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class MiitMdidCertManager {

    public static final String TAG = "Identity-MiitCert-";
    //证书请求时间的key
    private static final String CERT_REQUEST_TIME_KEY = "cert_request_time";
    //证书下载地址的key
    private static final String CERT_DOWNLOAD_URL_KEY = "cert_download_url";

    private MiitMdidCertManager() {

    }

    /**
     * The instance is created when this holder class is first loaded, on the first getInstance
     * call, and class initialization runs once, so only one manager exists.
     */
    public static class SingletonHolder {
        private static final MiitMdidCertManager INSTANCE = new MiitMdidCertManager();

        private SingletonHolder() {
        }

        public static MiitMdidCertManager getInstance() {
            return INSTANCE;
        }
    }

    public static MiitMdidCertManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public void requestCertDownloadUrl(){
        requestCertDownloadUrl(null);
    }

    /**
     * The listener is passed only to the download step, so it is not called when the network is
     * down or the URL is unchanged.
     */
    public void requestCertDownloadUrl(ICertDownloadListener listener) {
        if (!IdentityInitHelper.getIdentityCallback().isNetValid()) {
            requestOaidNatively();
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("pkg_name",IdentityInitHelper.getApplication().getPackageName());
        ScrollLoadHelper.addSignParam(param);
        HttpChannel http = new HttpTask(new HttpEventListener() {

            @Override
            public void onHttpEvent(int msgType, Object msgObj) {

                String result = String.valueOf(msgObj);
                LOG.E(TAG,"证书请求下载地址接口的结果："+result);
                // Message types other than 0 and 5 are ignored.
                switch (msgType) {
                    // 请求失败
                    case 0:
                        LOG.E(TAG,"证书请求下载地址接口请求失败");
                        uploadException("证书接口请求失败: " + result);
                        break;
                    // 请求成功
                    case 5:
                        // A response code other than 0 records nothing and reports nothing. Any
                        // exception while parsing is only logged, so it neither reports nor falls
                        // back to the native lookup.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (code == 0){
                                JSONObject body = jsonObject.optJSONObject("body");
                                String url = body.optString("pemUrl");
                                LOG.E(TAG,"证书下载地址："+url);
                                if (!TextUtils.isEmpty(url)){
                                    String oldUrl = SPHelperTemp.getInstance().getString(CERT_DOWNLOAD_URL_KEY,"");
                                    // For an unchanged URL, only the timestamp is refreshed, so
                                    // getDownloadRequest skips the rest of today without
                                    // downloading again.
                                    if (TextUtils.equals(url,oldUrl)){
                                        SPHelperTemp.getInstance().setLong(CERT_REQUEST_TIME_KEY, System.currentTimeMillis());
                                        LOG.E(TAG,"证书下载地址和本地存储下载地址相同无需下载，直接保存请求时间");
                                    }else {
                                        startCertDownload(MiitMdidCertManager.this,url,listener);
                                        LOG.E(TAG,"开始下载证书");
                                    }
                                }else {
                                    uploadException("证书接口获取的证书下载地址为空");
                                }
                            }
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                        break;
                }
            }
        });
        // The query is appended without a signature; the signature travels in the posted body
        // through addSignParam.
        String url = URL.URL_POSTAL_PEM_URL_GET;
        LOG.E(TAG,"证书请求下载地址："+URL.appendURLParamNoSign(url));
        LOG.E(TAG,"post Data："+param.toString());
        http.post(URL.appendURLParamNoSign(url),param);
    }

    public interface ICertDownloadListener {

        void certDownloadSuccess();
    }


    public void getDownloadRequest(){
        //上次请求的时间
        long lastRequestTime = SPHelperTemp.getInstance().getLong(CERT_REQUEST_TIME_KEY, 0);
        //查看当天是否请求过
        boolean hasRequest = TimeUtils.isSameDate(lastRequestTime, System.currentTimeMillis());
        LOG.E(TAG,"当天是否请求过下载地址接口："+(hasRequest? "请求过" : "未请求过"));
        // A stored 0, as after clearRequestSp or before any success, is not today's date, so the
        // request runs.
        if (!hasRequest){
            //未请求过
            requestCertDownloadUrl();
        }
    }

    /**
     * 下载证书文件
     */
    public static void startCertDownload(MiitMdidCertManager manager,String url,ICertDownloadListener listener){
        // Forwards to the private downloadCert of the given manager; the HTTP callback passes its
        // enclosing instance here.
        manager.downloadCert(url,listener);
    }


    /**
     * 下载证书
     *
     * @param certUrl
     * @param listener
     */
    private void downloadCert(final String certUrl,final ICertDownloadListener listener) {


        // Checked again because the download can be started on its own through startCertDownload.
        if (!IdentityInitHelper.getIdentityCallback().isNetValid()) {
            //            切换为原生方式
            requestOaidNatively();
            return;
        }


        Download download = new Download();
        // Same path that getCertFilePath checks first: external cache dir, then "cert/", then the
        // package name plus ".cert.pem", e.g. .../cert/com.example.cert.pem.
        String filePath = getCertDirectory() + getCertName();
        download.init(certUrl, filePath, 0, false, true);
        download.addDownloadListener(new Download.DownloadListener() {

            @Override
            public void onUpdate(DOWNLOAD_INFO downloadInfo) {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String msg) {
                LOG.E(TAG,"证书下载失败");
                // No timestamp is written on error, so a later getDownloadRequest on the same day
                // requests the URL again.
                uploadException("证书下载失败: " + msg);
            }

            @Override
            public void onFinish() {
                LOG.E(TAG,"证书下载成功");
                // Time and URL are saved together, so a later request that returns the same URL
                // refreshes the time without downloading.
                SPHelperTemp.getInstance().setLong(CERT_REQUEST_TIME_KEY, System.currentTimeMillis());
                SPHelperTemp.getInstance().setString(CERT_DOWNLOAD_URL_KEY, certUrl);
                if (listener != null) {
                    listener.certDownloadSuccess();
                }
            }

        });
        download.start();
    }

    private String getCertDirectory(){
        return IdentityInitHelper.getApplication().getExternalCacheDir() + File.separator + "cert" + File.separator;
    }

    /**
     * 判断是否需要使用原生方式获取oaid
     */
    private void requestOaidNatively() {
        // An OAID that is already present ends the fallback here.
        String oaid = OAIDHelper.getOAID();
        if (!TextUtils.isEmpty(oaid)) {
            return;
        }

        try {
            OAIDFactory.create(IdentityInitHelper.getApplication(), new IGetter() {

                @Override
                public void onOAIDGetComplete(String type, String result) {
                    LOG.I(TAG, "使用" + type + "存在oaid=" + result);
                    // Only results that pass isOAIDValid are stored; lookup errors are ignored.
                    if (OAIDHelper.isOAIDValid(result)) {
                        OAIDHelper.onSuccess(result);
                    }

                }

                @Override
                public void onOAIDGetError(Exception error) {

                }
            });

        } catch (Exception e) {
            // Exceptions from creating the lookup are only logged.
            LOG.E(TAG, "使用原生方式获取oaid存在异常");
        }

    }


    /**
     * This name is used both as the file name on external storage and as the asset name; parseCert
     * tells the two apart by comparing against it.
     */
    public static String getCertName() {
        return IdentityInitHelper.getApplication().getPackageName() + ".cert.pem";
    }

    /**
     * 清除当天请求的时间戳
     */
    public void clearRequestSp() {
        LOG.E(TAG,"清除当天请求的时间戳");
        // Zero makes the next getDownloadRequest call ask the server again.
        SPHelperTemp.getInstance().setLong(CERT_REQUEST_TIME_KEY, 0);
    }

    /**
     * sd卡上存在证书文件，则返回完整证书路径，否则，检查assets目录是否存在证书文件，如果存在，则返回证书名称，
     * 如果assets目录里也不存在证书文件，则返回""
     *
     * @return
     */
    public String getCertFilePath() {
        String sdCardCertPath = "";

        // 检测SD卡上是否存在证书
        try {
            sdCardCertPath = getCertDirectory() + getCertName();
            File file = new File(sdCardCertPath);
            if (file.exists()) {
                LOG.E(TAG, "sd卡里存在证书：" + sdCardCertPath);
                return sdCardCertPath;
            } else {
                // 检测assets目录下是否存在证书
                InputStream ins = IdentityInitHelper.getApplication().getAssets().open(getCertName());
                if (ins != null) {
                    LOG.E(TAG, "assets里存在证书：" + getCertName());
                    return getCertName();
                }
            }
        } catch (Throwable e) {
            // Wrapping the cause with the TAG and method name keeps the report traceable to this
            // step.
            IdentityInitHelper.getIdentityCallback().captureException(
                    new Exception(TAG + "getCertFilePath", e));
        }

        LOG.E(TAG, "sd卡和assets里都不存在证书");

        return "";
    }

    /**
     * @param certPath 证书的完整路径
     * @return
     */
    public String parseCert(String certPath) {
        InputStream certStream;
        try {
            // A path equal to the bare certificate name means the asset, and any other string is
            // opened as a file. An empty path makes FileInputStream throw, which is reported below
            // and returns "".
            if (TextUtils.equals(certPath, getCertName())) {
                //解析assets目录里的
                LOG.E(TAG, "解析assets目录里的证书");
                certStream = IdentityInitHelper.getApplication().getAssets().open(certPath);
            } else {
                //解析sd卡里的
                LOG.E(TAG, "解析sd卡里的证书");
                certStream = new FileInputStream(certPath);
            }
            if (certStream != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(certStream));
                String line;
                StringBuilder strBuilder = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    strBuilder.append(line);
                    // A newline follows every line read, so the result ends with '\n' and any line
                    // endings become '\n'.
                    strBuilder.append('\n');
                }
                String certStr = strBuilder.toString();
                certStream.close();
                return certStr;
            }
        } catch (Exception e) {
            IdentityInitHelper.getIdentityCallback().captureException(
                    new Exception(TAG + "parseCert", e));
        }
        LOG.E(TAG,"解析assets目录里的证书失败");
        return "";
    }

    public void uploadException(String errorMsg) {
        LOG.E(TAG,"Sentry上报异常====errorMsg:"+errorMsg);
        // Reports the message with the TAG prefix, then tries the native OAID lookup.
        IdentityInitHelper.getIdentityCallback().captureMessage(TAG + errorMsg);
        requestOaidNatively();
    }



}
