/*
 * Serves as the SDK entry object. Construction stores the bootstrap version and applies an
 * optional config (URL adapter, client config, android id). It also sets is_urlV6Supported from
 * package and system checks, initializes a FactoryState and registers itself as the static
 * instance. obtainInstance creates an instance only when none exists, but every constructor call
 * replaces the stored one. getADRequest creates one Request model lazily and shares it across all
 * AdRequests from this factory. The remaining methods forward to FactoryState, ReportManager,
 * SdkTerminator and BannerManager.
 */
package com.telrono.advlib.__remote__.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.inno.innosdk.pb.InnoMain;
import com.inno.innosdk.pb.Option;
import com.telrono.advlib.__remote__.__bootstrap__.LibInit;
import com.telrono.advlib.__remote__.core.proto.request.Request;
import com.telrono.advlib.__remote__.core.common.GlobalParams;
import com.telrono.advlib.__remote__.ui.banner.core.manager.BannerManager;
import com.telrono.advlib.__remote__.ui.incite.ReportManager;
import util.Logger;
import com.telrono.advlib.__remote__.utils.report.ExceptionReporter;
import com.telrono.advlib.__remote__.utils.network.NetworkConfig;
import com.telrono.advlib.core.ConfigProvider;
import com.telrono.advlib.core.ICliUtils;
import com.telrono.advlib.core.IMultiAdRequest;
import com.telrono.advlib.core.IURLAdapter;
import com.telrono.advlib.core._factory;

import app.util.DeviceInfo;

import lifecycle.SdkTerminator;

import timing.TimingTracker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * SDK factory
 */
public class ICliFactory extends Thread implements _factory {
    public final static String client_version = "1.6.0";
    public final static int	AD_TYPE_NATIVE = 1;
    public final static int	AD_TYPE_BANNER = 2;
    public final static int CONTENT_IMAGE_AND_TEXT = 1;
    public final static int CONTENT_PURE_IMAGE     = 2;
    public final static int CONTENT_IMAGE_GROUP    = 3;
    public final static int CONTENT_VIDEO          = 4;
    public final static int CONTENT_UNKNOWN        = 0;
    public final static int MATERIAL_NATIVE        = 1;
    public final static int MATERIAL_BOTTOMING     = 2;
    public final static int MATERIAL_DYNAMIC     = 0;


    /**
     * These values match useDebugServer(int): the boolean overload maps true to 1 and false to 0.
     */
    public final static int CGI_URL_DEBUG=1;
    public final static int CGI_URL_PRODUCE=0;

    public final static String HTTPS = "https://";
    public final static String HTTP = "http://";
    /**
     * The scheme is fixed once, from GlobalParams.useHttp at class initialization. Changing
     * useHttp later does not affect these static finals.
     */
    public final static String urlproduce = (GlobalParams.useHttp ? HTTP:HTTPS)+"api.adserver.example/v4/json";
    public final static String urltest = "https://testapi.adserver.example/v4/json";
    public final static String urlReceiveHost = "rcv.adserver.example";
    public final static String urlReceiveHttps = (GlobalParams.useHttp ? HTTP:HTTPS)+"rcv.adserver.example";
    public final static String urlLogRcvHttps = (GlobalParams.useHttp ? HTTP:HTTPS)+"logrcv.adserver.example";
    /**
     * This is the log host with its chosen scheme plus "/trace". For example, with useHttp false
     * it is the https log host followed by /trace.
     */
    public final static String urlReport = urlLogRcvHttps+"/trace";
    public final static String urlReportBidsdk = urlLogRcvHttps+"/bidsdk";
    public final static String URL_REPORT_CONV = urlReceiveHttps +"/conv";

    public static final String urlAgeDivineReport = "https://predict-log.adserver.example/sdk";

    public static final String urlBugManReport = "https://tracelog-debug.adserver.example";
    /**
     * The "/trace" suffix is appended only in HTTP mode.
     */
    public static final String urlBugManReportHttps = (GlobalParams.useHttp ? HTTP:HTTPS)+"tracelog-debug.adserver.example"+(GlobalParams.useHttp ? "/trace":"");

    public final static int NSDK_SUPPORT_FEATURE[] = {
            1,
            5,
            6,
            8,
            12,
            15,
    };

    public  static String  model                  = null;

    //是否为主进程下运行的代码
    public static boolean isMainProcess = true;

    private Context  mContext;
    private Request  requestModel;

    public  static boolean is_urlV6Supported = false;

    /**
     * Every constructor overwrites this, not only obtainInstance.
     */
    private static   ICliFactory instance = null;

    /**
     * With a null second argument, Java picks the most specific overload, (Activity, String).
     */
    public ICliFactory(Activity test) {
        this(test, null);
    }

    /**
     * The system setting is read only when no id is stored yet and a context exists. A failure
     * leaves the id unchanged.
     */
    private void getAndroidId(){
        if(TextUtils.isEmpty(GlobalParams.androidId)){
            try {
                if(mContext != null){
                    GlobalParams.androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * An IURLAdapter sets only the URL adapter. A ConfigProvider also sets the client config and
     * takes "android_id" from its extras when that value is a non-empty String. When the key is
     * absent, the system id is read instead. When the key is present but empty or not a String,
     * nothing is read. Any exception also falls back to reading the system id. A null config does
     * nothing.
     */
    private void initConfig(Object config){
        try {
            if(null != config && config instanceof  IURLAdapter){
                NetworkConfig.setUrlAdapter((IURLAdapter)config);
            }else if(null != config && config instanceof ConfigProvider){
                GlobalParams.clientConfig = ((ConfigProvider) config).getClientConfig();
                NetworkConfig.setUrlAdapter(((ConfigProvider) config).getUrlAdapter());
                Map extras = ((ConfigProvider) config).getExtras();
                if(null != extras && extras.containsKey("android_id")){
                    Object obj  =  extras.get("android_id");
                    if(obj instanceof String && !TextUtils.isEmpty((String) obj)){
                        GlobalParams.androidId = (String) obj;
                    }
                }else{
                    getAndroidId();
                }

            }
        }catch (Throwable e){
            getAndroidId();
        }
    }

    private void initInnoSdk(Context context){
        Option option = new Option();
        option.setTurl("https://usr-api.adserver.example");
        option.setRurl("https://show-api.adserver.example");
        InnoMain.startInno(context, "YOUR_INNO_APP_ID", option, null);
    }

    @Deprecated
    public  ICliFactory(Context context){
        this(context,null);
    }
    public  ICliFactory(Context context, String bootStrap_version){
        this(context,null,bootStrap_version);
    }
    public  ICliFactory(Activity v, String bootStrap_version) {
        this(v,null,bootStrap_version);
    }
    /**
     * The arguments are reordered into the (Context, Object, String) form, so initConfig receives
     * the adapter and treats it as an IURLAdapter.
     */
    public  ICliFactory(Activity v, String bootStrap_version,IURLAdapter adapter) {
        this(v,adapter,bootStrap_version);
    }
    public  ICliFactory(Context context, String bootStrap_version, IURLAdapter adapter) {
        this(context,adapter,bootStrap_version);
    }
    /**
     * A null or empty bootStrap_version keeps the previous static value. Failures in config or in
     * the support checks are printed, and construction still continues to FactoryState and the
     * instance assignment.
     */
    public  ICliFactory(Context context, @Nullable  Object config, String bootStrap_version) {
        mContext = context.getApplicationContext();
        if (!TextUtils.isEmpty(bootStrap_version)) LibInit.aisdk_bootstrap_version = bootStrap_version;
        try {
            initConfig(config);
            boolean packageSupported = DeviceInfo.isPackageSupported(context,context.getPackageName());
            boolean systemSupported = DeviceInfo.isSystemSupported();
            // This is true only when both the package check and the system check pass.
            is_urlV6Supported = packageSupported && systemSupported;
            Log.e("aisdk","is_urlV6Supported ---> "+ (is_urlV6Supported));
        }catch (Throwable e){
            e.printStackTrace();
        }

        FactoryState factoryState = new FactoryState();
        factoryState.init(context.getApplicationContext());

        instance = this;
    }

    /**
     * An existing instance is returned as is, and bootStrap_version is then ignored.
     */
    public static ICliFactory obtainInstance(@NonNull Context context, String bootStrap_version){
        if(instance == null){
            instance = new ICliFactory(context.getApplicationContext(), bootStrap_version);
        }
        return instance;
    }

    @Deprecated
    public static ICliFactory obtainInstance(@NonNull Context context){
        return obtainInstance(context, null);
    }
    public  void useDebugServer(boolean isTest) {
        this.useDebugServer(isTest?1:0);

    }
    /**
     * The method ignores iType and changes nothing.
     */
    public  void useDebugServer(int iType) {

    }
    public void appListFromClientNotice() {
        Logger.debug("客户端调用了appListFromClientNotice");
        // This is a static flag, so it affects every factory instance.
        FactoryState.appListFromClient = true;
    }

    @Override
    public void setAppList(List<PackageInfo> appList) {
        // A one-count latch is given both to the installed-app report and to FactoryState, so code
        // that holds FactoryState's latch can wait until it is counted down.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ReportManager.reportInstalledApps(mContext,appList,false,0,null,countDownLatch);
        FactoryState.setAppListLatch(countDownLatch);
    }

    @Override
    public void whenPermDialogReturns(int requestCode, String[] permissions, int[] grantResults){
    };

    @Override
    public void run() {
        // Starting this Thread only logs a message.
        Logger.info("ICliFactory", "Factory ended");
    }

    /**
     * terminate the NSDK
     */
    public void terminate(){
        // SDK resources are released first, then the banner manager is destroyed.
        SdkTerminator.release();
        BannerManager.destroy();
    }

    @Override
    public void setImageAutoDownload(boolean autoload) {
    }

    @Override
    public IMultiAdRequest createNativeMultiAdRequest() {
        // Each call returns a new request object.
        return new MultiAdRequest();
    }

    @Override
    public AdRequest getADRequest() {
      return getADRequest(null);
    }

    @Override
    public AdRequest getADRequest(ICliUtils.AdListener adListener){
        try {
            long trackingBegin = System.currentTimeMillis();
            AdRequest adRequest = null;
            if (requestModel==null){
                requestModel= new Request(mContext.getApplicationContext());
                adRequest = new AdRequest(mContext,this,requestModel,adListener);
            }else {
                adRequest = new AdRequest(mContext,this,requestModel,adListener);
            }
            TimingTracker.recordStart(TimingTracker.GET_AD_REQUEST, trackingBegin);
            TimingTracker.flush();
            return adRequest;
        }catch (Exception e){
            e.printStackTrace();
            ExceptionReporter.report(this,"exp_ICliFactory_getADRequest_listener",e.getMessage(),e);
            return null;
        }
    }

    @Override
    public void notifyMsg(int what, Bundle bundle) {
        // Both arguments are passed unchanged to FactoryState.
        FactoryState.onMessage(what, bundle);
    }
}
