/*
 * Obtains the device OAID through the MdidSdkHelper SDK, with a certificate step, a native library
 * load and a timed retry chain. initOAID starts the work on a single-thread scheduler:
 * loadCertIfNeeded initializes the SDK certificate, downloading one through CertDownload if it is
 * absent, and then fetchOAIDFromSdk calls InitSdk and hands results to IdentifierListener.
 * Failures flow through onIdsFailed to fallbackFetchOAID, which first tries OAIDFactory and then
 * schedules resubmissions at the delays in retryDelays. Static state (oaid, certLoaded,
 * fallbackCertMode, retryCount, scheduler) is shared across these paths, and a valid OAID is
 * persisted under validOaidKey so restoreOAID can reload it.
 */
package com.torbedor.iReader.app.identity.oaid;

import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.SPHelperIdentity;
import com.torbedor.iReader.app.identity.TFReporter;
import com.torbedor.iReader.app.identity.oaid.utils.IGetter;
import com.torbedor.iReader.app.identity.oaid.utils.OAIDFactory;
import com.torbedor.iReader.tools.LOG;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * OAID获取辅助类
 */

public class OAIDHelper {

    /**
     * Minimum Build.VERSION.SDK_INT (API level 22) for which initOAID does anything.
     */
    public static final int SUPPORT_ANDROID_VERSION = 22;
    public static final String TAG = "Identity-OAIDHelper-";

    /** oaid不支持的sdk key前缀 */
    private static final String noSupportKeyPrefix = "sp_key_oaid_nosupport:";

    /**
     * Preference key holding the last OAID that passed isOAIDValid; it is written on success and
     * read by restoreOAID.
     */
    private static final String validOaidKey = "sp_key_valid_oaid";
    /**
     * Failure code passed to onIdsFailed when the SDK hands onSupport a null supplier.
     */
    public static final int ERROR_SUPPLIER_NULL = -1;

    /**
     * Seconds to wait before each scheduled retry, indexed by retryCount; there are seven entries,
     * and once the count reaches seven scheduleOAIDRetry ends the chain.
     */
    private static final long[] retryDelays = {0, 3, 6, 10, 15, 30, 60};
    /**
     * Set by initOAID and never cleared here, so later initOAID calls in the same process return
     * immediately.
     */
    private static boolean initStarted;

    /**
     * Counts scheduled retries; zero means no retry has been scheduled yet, which lets
     * fallbackFetchOAID try OAIDFactory only on the first failure.
     */
    private static final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Created lazily by ensureScheduler and set to null by shutdownScheduler, so each use goes
     * through ensureScheduler first.
     */
    private static ScheduledExecutorService scheduler;
    private static volatile boolean libraryLoaded;

    /** 获取到的oaid */
    private static volatile String oaid = "";

    /** 证书是否已初始化 */
    private static volatile boolean certLoaded = false;
    /** 证书初始化失败兜底 */
    private static volatile boolean fallbackCertMode = false;

    /**
     * Updater saved by initOAID; onSuccess notifies this one rather than the updater carried along
     * the retry path.
     */
    private static OAIDUpdater oaidUpdater;

    /**
     * Runs on the scheduler thread; the flag says whether a missing or unparseable certificate
     * should trigger a download.
     */
    public static void initOAIDInternal(boolean shouldDownloadCert, OAIDUpdater oaidUpdater) {
        realInitOAID(shouldDownloadCert, oaidUpdater);
    }

    /**
     * Failure entry used by IdentifierListener; it delegates to the fallback-and-retry path.
     */
    public static void onIdsFailed(int code, String error, OAIDUpdater oaidUpdater) {
        fallbackFetchOAID(code, error, oaidUpdater);
    }

    /**
     * Calls InitSdk, and for the codes treated as failures it feeds the listener a fresh
     * IdSupplierImpl. onSupport then runs its validity check and routes an invalid result into
     * onIdsFailed. The raw code is returned to the caller.
     */
    private static int fetchOAIDFromSdk(OAIDUpdater oaidUpdater) {
        LOG.I(TAG, "fetchOAID");
        IdentifierListener listener = new IdentifierListener(oaidUpdater);
        int errCode = MdidSdkHelper.InitSdk(IdentityInitHelper.getApplication(), IdentityInitHelper.isDebug(), listener);
        IdSupplierImpl idSupplierImpl = new IdSupplierImpl();
        // Code 1008616 gets one second attempt: the first time, initSdkWithFallbackCert loads
        // another certificate and calls back into this method. Because that sets fallbackCertMode
        // first, a repeated 1008616 lands in the plain failure branch instead of looping.
        if (errCode == 1008616) {
            // 证书出错时先用assets目录里的证书兜底
            if (fallbackCertMode) {
                listener.onSupport(idSupplierImpl);
                IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errCode);
            } else {
                initSdkWithFallbackCert(oaidUpdater);
            }
        } else if (errCode == 1008612) {
            listener.onSupport(idSupplierImpl);
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errCode);
        } else if (errCode == 1008613) {
            listener.onSupport(idSupplierImpl);
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errCode);
        } else if (errCode == 1008611) {
            // Records that this SDK version returned code 1008611; scheduleOAIDRetry reads the
            // same key and stops retrying.
            SPHelperIdentity.getInstance().setBoolean(noSupportKeyPrefix + MdidSdkHelper.SDK_VERSION_CODE, true);
            listener.onSupport(idSupplierImpl);
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errCode);
        } else if (errCode == 1008615) {
            listener.onSupport(idSupplierImpl);
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code: " + errCode);
        } else if (errCode != 1008614 && errCode != 1008610) {
            String error = "getDeviceIds: unknown code: " + errCode;
            IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "SDK初始化失败, code unknown: " + errCode);
        }
        return errCode;
    }

    /**
     * Sets certLoaded from InitCert's result; loadCertIfNeeded returns that flag to decide whether
     * to fetch.
     */
    private static void initSdkWithCert(String certContent) {
        LOG.I(TAG, "开始使用证书初始化SDK");
        certLoaded = MdidSdkHelper.InitCert(IdentityInitHelper.getApplication(), certContent);
        if (!certLoaded) {
            LOG.I(TAG, "开始使用证书初始化SDK--失败!!!!!");
        } else {
            LOG.I(TAG, "开始使用证书初始化SDK--成功");
        }
    }

    /**
     * Does nothing below API 22, outside the main process, or after a first call. Otherwise it
     * loads the native library, resets the retry count and queues the first attempt with
     * certificate download allowed.
     */
    public static void initOAID(OAIDUpdater oaidUpdater) {
        LOG.I(TAG, "开始获取oaid");
        if (Build.VERSION.SDK_INT < SUPPORT_ANDROID_VERSION) {
            LOG.I(TAG, "5.1之下不获取oaid");
            return;
        }
        if (!IdentityInitHelper.isMainProcess()) {
            LOG.I(TAG, "非主进程 不初始化");
            return;
        }
        if (initStarted) {
            return;
        }
        initStarted = true;
        // Library loading happens on the caller's thread before the SDK is used on the scheduler.
        loadLibrary();
        // 重置重试次数等于0
        retryCount.set(0);
        ensureScheduler();
        OAIDHelper.oaidUpdater = oaidUpdater;
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                initOAIDInternal(true, oaidUpdater);
            }
        });
    }

    /**
     * Returns the parsed certificate at the stored cert path, or an empty string when no path
     * exists or parsing yields null.
     */
    public static String loadPemFromOAIDFile() {
        String certPath = MiitMdidCertManager.getInstance().getCertFilePath();
        if (TextUtils.isEmpty(certPath)) {
            return "";
        }
        String pem = MiitMdidCertManager.getInstance().parseCert(certPath);
        return pem == null ? "" : pem;
    }

    /**
     * Rejects null or empty values, "0", and the all-zero forms with and without dashes.
     */
    public static boolean isOAIDValid(String oAId) {
        return !TextUtils.isEmpty(oAId) && !oAId.equals("0") && !oAId.equals("00000000-0000-0000-0000-000000000000") && !oAId.equals("00000000000000000000000000000000");
    }

    /**
     * Only the first call does anything, since later calls find fallbackCertMode set. It parses
     * the certificate named by MiitMdidCertManager.getCertName() and clears the cert request
     * preferences. It then runs fetchOAIDFromSdk again, even when InitCert was skipped because
     * that certificate parsed empty.
     */
    private static void initSdkWithFallbackCert(OAIDUpdater oaidUpdater) {
        if (!fallbackCertMode) {
            LOG.E(TAG, "兜底方案 用assets目录里的证书进行初始化");
            fallbackCertMode = true;
            String certContent = MiitMdidCertManager.getInstance().parseCert(MiitMdidCertManager.getCertName());
            if (!TextUtils.isEmpty(certContent)) {
                certLoaded = MdidSdkHelper.InitCert(IdentityInitHelper.getApplication(), certContent);
            }
            MiitMdidCertManager.getInstance().clearRequestSp();
            fetchOAIDFromSdk(oaidUpdater);
        }
    }

    private static void ensureScheduler() {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
    }

    /**
     * On the first failure (retryCount 0) it tries OAIDFactory directly. A valid OAID ends in
     * onSuccess; an invalid value, an error callback or a thrown exception moves on to scheduled
     * retries. Later failures skip OAIDFactory and go straight to scheduling.
     */
    private static void fallbackFetchOAID(int code, String string, OAIDUpdater oaidUpdater) {
        LOG.I(TAG, "onSupport失败_onIdsFail: " + code + ", " + string);
        if (retryCount.get() != 0) {
            scheduleOAIDRetry(code, string, oaidUpdater);
            return;
        }
        try {
            OAIDFactory.create(IdentityInitHelper.getApplication(), new IGetter() {
                @Override
                public void onOAIDGetComplete(String producer, String oAId) {
                    LOG.I(TAG, "使用" + producer + "存在oaid=" + oAId);
                    if (isOAIDValid(oAId)) {
                        onSuccess(oAId);
                        IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "OAID获取成功, 通过" + producer + "原生获取");
                    } else {
                        retryFetchOAID(code, string, oaidUpdater);
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    retryFetchOAID(code, string, oaidUpdater);
                }
            });
        } catch (Exception e) {
            scheduleOAIDRetry(code, string, oaidUpdater);
        }
    }

    /**
     * Loads msaoaidsec until one load succeeds. If the callback forbids loading or the load
     * throws, libraryLoaded stays false and a later call tries again.
     */
    public static void loadLibrary() {
        if (libraryLoaded) {
            return;
        }
        if (IdentityInitHelper.getIdentityCallback().forbidLoadOaidSo()) {
            return;
        }
        try {
            System.loadLibrary("msaoaidsec");
            libraryLoaded = true;
            LOG.I(TAG, "hasLoadLibrary");
        } catch (Throwable e) {
            IdentityInitHelper.getIdentityCallback().captureException(new Exception(TAG + "loadLibrary(msaoaidsec)", e));
        }
    }

    /**
     * Stops the chain when the no-support flag for the current SDK version is set or all delays
     * are used; otherwise it schedules retryInitOAID after the next delay. Example: retryCount 2
     * schedules a 6-second wait and leaves the count at 3, while a count of 7 shuts the scheduler
     * down. The updater's onOAIDFail runs in every case.
     */
    private static void scheduleOAIDRetry(int code, String string, OAIDUpdater oaidUpdater) {
        if (SPHelperIdentity.getInstance().getBoolean(noSupportKeyPrefix
                + MdidSdkHelper.SDK_VERSION_CODE, false)) {
            LOG.I(TAG, "onIdsFail 不再延迟执行 结束");
            shutdownScheduler();
        } else {
            int index = retryCount.get();
            if (index < retryDelays.length) {
                ensureScheduler();
                long delay = retryDelays[retryCount.getAndIncrement()];
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        retryInitOAID(oaidUpdater);
                    }
                }, delay, TimeUnit.SECONDS);
                LOG.I(TAG, "onIdsFail 延迟重试执行: " + delay + "秒");
            } else {
                LOG.I(TAG, "onIdsFail 不再延迟执行 结束");
                shutdownScheduler();
            }
        }
        if (oaidUpdater != null) {
            oaidUpdater.onOAIDFail(code, string);
        }
    }

    /**
     * Fetches only once loadCertIfNeeded reports a loaded certificate; throwables are reported
     * instead of escaping the scheduler task.
     */
    private static void realInitOAID(boolean downloadCert,
                                     OAIDUpdater oaidUpdater) {
        try {
            if (loadCertIfNeeded(downloadCert, oaidUpdater)) {
                fetchOAIDFromSdk(oaidUpdater);
            }
        } catch (Throwable e) {
            IdentityInitHelper.getIdentityCallback().captureException(new Exception("realInitOAID", e));
        }
    }

    /**
     * Synchronized so that two retries can't both see a missing scheduler and each create one.
     */
    private static synchronized void submitInitOAID(OAIDUpdater oaidUpdater) {
        ensureScheduler();
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                initOAIDInternal(true, oaidUpdater);
            }
        });
    }

    /**
     * Success path used by fallbackFetchOAID: it stores and persists the value, notifies the saved
     * updater, reports, and ends pending retry scheduling.
     */
    public static void onSuccess(String oaid) {
        OAIDHelper.oaid = oaid;
        SPHelperIdentity.getInstance().setString(validOaidKey, OAIDHelper.oaid);
        if (oaidUpdater != null) {
            oaidUpdater.onOAIDSuccess(OAIDHelper.oaid);
        }
        TFReporter.report("成功获取oaid");
        shutdownScheduler();
    }

    private static void shutdownScheduler() {
        if (scheduler != null) {
            try {
                scheduler.shutdown();
            } catch (Throwable ignore) {
                //忽略异常
            }
            // Cleared so that ensureScheduler builds a new executor if a later retry needs one.
            scheduler = null;
        }
    }

    /**
     * Skips all work once certLoaded is true. With downloadCert true, a missing path or an empty
     * parse starts a download, and its CertDownload callback reruns initialization with
     * downloadCert false. A second miss is then only reported, not downloaded again. Returns false
     * while a download is pending.
     */
    private static boolean loadCertIfNeeded(boolean downloadCert,
                                            OAIDUpdater downloadListener) {
        if (!certLoaded) {
            String certPath = MiitMdidCertManager.getInstance().getCertFilePath();
            if (TextUtils.isEmpty(certPath)) {
                if (downloadCert) {
                    LOG.I(TAG, "本地不存在证书需要去下载");
                    MiitMdidCertManager.getInstance().requestCertDownloadUrl(new CertDownload(downloadListener));
                } else {
                    LOG.I(TAG, "SDK证书,获取本地证书存储路径失败");
                    IdentityInitHelper.getIdentityCallback()
                            .captureMessage(TAG + "SDK证书,获取本地证书存储路径失败");
                }
            } else {
                String certContent = MiitMdidCertManager.getInstance().parseCert(certPath);
                if (TextUtils.isEmpty(certContent)) {
                    if (downloadCert) {
                        LOG.I(TAG, "解析证书失败需要去下载");
                        MiitMdidCertManager.getInstance().requestCertDownloadUrl(new CertDownload(downloadListener));
                    } else {
                        LOG.I(TAG, "SDK证书解析失败");
                        IdentityInitHelper.getIdentityCallback()
                                .captureMessage(TAG + "SDK证书解析失败");
                    }
                } else {
                    initSdkWithCert(certContent);
                }
            }
        }

        return certLoaded && true;
    }

    /**
     * Replaces the cached OAID without validation or persistence and returns the same value.
     */
    public static String setOAID(String given) {
        oaid = given;
        return given;
    }

    public static void stopRetryScheduler() {
        shutdownScheduler();
    }

    /**
     * Exposes the live counter, so callers see and can change the shared retry state.
     */
    public static AtomicInteger getRetryCount() {
        return retryCount;
    }

    public static void retryInitOAID(OAIDUpdater oaidUpdater) {
        submitInitOAID(oaidUpdater);
    }

    public static void retryFetchOAID(int code, String string, OAIDUpdater oaidUpdater) {
        scheduleOAIDRetry(code, string, oaidUpdater);
    }

    /**
     * Restores the persisted OAID into memory only when it still passes isOAIDValid; an invalid
     * stored value leaves the current one untouched.
     */
    public static void restoreOAID() {
        String prevOAID = SPHelperIdentity.getInstance().getString(validOaidKey, "");
        if (isOAIDValid(prevOAID)) {
            oaid = prevOAID;
        }
        LOG.I(TAG, "恢复之前保存的oaid: " + prevOAID);
    }

    public static String getOAID() {
        return oaid;
    }

    /**
     * Callback for the outcome; onOAIDFail may run once per scheduled retry.
     */
    public interface OAIDUpdater {
        void onOAIDSuccess(String oaid);

        void onOAIDFail(int code, String message);
    }

    /**
     * Receives the SDK's supplier for one fetch attempt and carries the updater into both the
     * success path and onIdsFailed.
     */
    public static class IdentifierListener implements IIdentifierListener {
        private OAIDUpdater oaidUpdater;

        public IdentifierListener(OAIDUpdater oaidUpdater) {
            this.oaidUpdater = oaidUpdater;
        }

        @Override
        public void onSupport(IdSupplier idSupplier) {
            if (idSupplier != null) {
                try {
                    String oAId = idSupplier.getOAID();
                    // An invalid OAID is reported with code 1008612 and the rejected value as the
                    // message, so it enters the same retry path as an SDK failure.
                    if (!isOAIDValid(oAId)) {
                        onIdsFailed(1008612, oAId, oaidUpdater);
                        return;
                    }
                    LOG.I(TAG, "onSupport成功_OAID: " + oAId);
                    setOAID(oAId);
                    SPHelperIdentity.getInstance().setString(validOaidKey, oAId);
                    if (oaidUpdater != null) {
                        oaidUpdater.onOAIDSuccess(oAId);
                    }
                    MiitMdidCertManager.getInstance().getDownloadRequest();
                    TFReporter.report("成功获取oaid");
                    stopRetryScheduler();
                    // Stopping the scheduler does not reset the retry count, so the count still
                    // tells how many retries came before success.
                    if (getRetryCount().get() > 0) {
                        IdentityInitHelper.getIdentityCallback().captureMessage(TAG + "OAID获取成功, 重试次数：" + getRetryCount().get());
                    }
                } catch (Throwable e) {
                    IdentityInitHelper.getIdentityCallback().captureException(e);
                }
            } else {
                onIdsFailed(ERROR_SUPPLIER_NULL, "", oaidUpdater);
            }
        }
    }

    /**
     * Carries a finished certificate download back into initialization, with downloading disabled
     * so that a second request is not made.
     */
    public static class CertDownload implements MiitMdidCertManager.ICertDownloadListener {
        private OAIDUpdater downloadListener;

        public CertDownload(OAIDUpdater downloadListener) {
            this.downloadListener = downloadListener;
        }

        @Override
        public void certDownloadSuccess() {
            initOAIDInternal(false, this.downloadListener);
        }
    }
}
