/*
 * Sets up shared utilities on the calling thread: the application context, fixed app identity
 * values, a main-thread handler, the storage folder, log forwarding and activity tracking. The
 * remaining work is then handed to an IO coroutine. The order matters because later steps read
 * ContextUtils, and the folder name must be set before PATH.init().
 */
package com.torbedor.app.init.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.torbedor.app.host.api.host
import com.torbedor.app.init.BaseInitializer
import com.torbedor.utils.APPUtil
import com.torbedor.utils.AppLifecycleManager
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.iReader.app.PATH

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 基础 Utils 初始化
 *
 * 初始化内容：
 *  - APPUtil 基础参数
 *  - 主线程 Handler
 *  - ContextUtils（Application Context）
 *  - 存储路径（iReader）
 *  - 日志系统
 *  - AppLifecycleManager（Activity 生命周期感知）
 */
object UtilsInit : BaseInitializer() {

    override fun initInner(app: Application) {

        // Runs first so the context is ready for later steps, including the unregister call in the
        // activity callback.
        ContextUtils.init(app)

        configureAppInfo()

        // The handler is bound to the main Looper, so work posted through HandlerUtil runs on the
        // main thread no matter which thread calls initInner.
        HandlerUtil.setCurrentHandler(Handler(Looper.getMainLooper()))

        PATH.FOLDER_NAME = "iReader"
        PATH.init()

        initLogging()

        initLifecycle(app)

        // A new scope is created and no reference to it is kept. initInner does not wait for this
        // block.
        CoroutineScope(Dispatchers.IO).launch {
            initInnerBlock()
        }
    }

    /**
     * AppLifecycleManager（Activity 感知）
     * 首个 Activity onCreate 后注销自身
     */
    private var activityCallbacks: Application.ActivityLifecycleCallbacks? =
        object : Application.ActivityLifecycleCallbacks {

            // Fires for the first created activity. It unregisters itself and clears the field, so
            // later activities reach none of these callbacks.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                ContextUtils.getContext().unregisterActivityLifecycleCallbacks(this)
                activityCallbacks = null
            }

            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
        }

    private fun initLifecycle(application: Application) {
        AppLifecycleManager.getInstance().init(application)
        // Registered after AppLifecycleManager is set up, on the same Application that the
        // callback later unregisters from.
        application.registerActivityLifecycleCallbacks(activityCallbacks)
    }

    /**
     * 初始化日志系统，分级路由到 iReader LOG
     */
    private fun initLogging() {
        LOG.init(false)
        // Forwards each log message with a level to the other LOG class. A null level returns from
        // the lambda, so nothing is sent. For example, a WARN message is sent as WARN, while an
        // ERROR message is sent as DEBUG.
        LOG.setLogMonitor { tag, msg, level ->
            when (level ?: return@setLogMonitor) {
                // ERROR 与 DEBUG 一样按 DEBUG 级别上报
                LOG.LEVEL.DEBUG,
                LOG.LEVEL.ERROR -> com.torbedor.iReader.tools.LOG.monitorLog(tag, msg, com.torbedor.iReader.tools.LOG.LEVEL.DEBUG)
                LOG.LEVEL.VERBOSE -> com.torbedor.iReader.tools.LOG.monitorLog(tag, msg, com.torbedor.iReader.tools.LOG.LEVEL.VERBOSE)
                LOG.LEVEL.INFO -> com.torbedor.iReader.tools.LOG.monitorLog(tag, msg, com.torbedor.iReader.tools.LOG.LEVEL.INFO)
                LOG.LEVEL.WARN -> com.torbedor.iReader.tools.LOG.monitorLog(tag, msg, com.torbedor.iReader.tools.LOG.LEVEL.WARN)
            }
        }
    }

    /**
     * 配置全局 App 信息
     */
    private fun configureAppInfo() {
        // These fixed values match the versionCode and versionName that Host reports.
        APPUtil.APPLICATION_ID = "com.vellelor.xincao.only.sk"
        APPUtil.VERSION_CODE = 80002056
        APPUtil.VERSION_NAME = "8.0.2"
        APPUtil.IS_DEBUG = false
        // The channel and inner version come from host(). INNER_VERSION_CODE stores the Int as a
        // String, which Host.updateUrlParams later sends as p3.
        val host = host()
        APPUtil.CUSTOMER_ID = host.channelId
        APPUtil.INNER_VERSION_CODE = host.innerVersion.toString()
        APPUtil.IS_DG_CONFIG = true
    }
}
