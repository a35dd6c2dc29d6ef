/*
 * Supplies host identity to the rest of the app: channel, DG, name, version values and common
 * request URL parameters. The channel is read once, lazily, from the installed APK file. The other
 * properties are computed again on each read, from constants, AppTopicConfig or the context.
 */
package com.torbedor.app.provider

import android.content.Context

import com.vellelor.iReaderFree.R
import com.meituan.android.walle.ChannelReader
import com.torbedor.app.UrlParams
import com.torbedor.app.host.api.IHost
import com.torbedor.iReader.app.AppTopicConfig
import com.torbedor.utils.APPUtil
import com.torbedor.utils.ContextUtils

import java.io.File

/**
 * 宿主信息实现 [IHost]：渠道、DG、版本号、通用 URL 参数与 App 身份
 */
internal object Host : IHost {
    /**
     * Throws instead of returning null when ContextUtils has no context, so appName fails the same
     * way.
     */
    override val applicationContext: Context
        get() = ContextUtils.getContext() ?: throw Exception("\u68c0\u67e5\u662f\u5426\u6267\u884c ContextUtils.init")

    /** 渠道号：从 APK 签名块读取（walle），读取失败时使用默认渠道 "801010" */
    override val channelId: String by lazy {
        // Any exception while reading the APK, or a null result, gives the default. Because the
        // property is lazy, the value is kept for later reads.
        runCatching {
            ChannelReader.get(File(ContextUtils.getContext().applicationContext.applicationInfo.sourceDir)).channel
        }.getOrNull() ?: "801010"
    }

    override val DG: Int
        get() = AppTopicConfig.DG

    override val appName: String
        get() = applicationContext.resources.getString(R.string.app_name)

    override val appNameSample: String
        get() = appName

    override val versionCode: Int get() = 80002056

    override val versionName: String get() = "8.0.2"

    /**
     * Parses the same digits as versionCode, so both properties equal 80002056.
     */
    override val innerVersion: Int get() = "80002056".toInt()

    override val isDebug: Boolean get() = false

    /** iReader 请求 url 参数 */
    override fun updateUrlParams(params: MutableMap<String, String>) {
        // Puts these keys into the caller's map, replacing any existing values. p3 and p25 are
        // read from APPUtil, so they reflect what UtilsInit.configureAppInfo set.
        with(params) {
            put("pc", "10")
            put("p2", channelId)
            put("p3", APPUtil.INNER_VERSION_CODE)
            put("p4", "501612")
            put("p24", "0")
            put("p25", APPUtil.VERSION_CODE.toString())
            put("p29", UrlParams.getP29())
            put("p33", APPUtil.getPackageName(applicationContext))
        }
    }
}
