package com.torbedor.app.host.api

import android.content.Context
import com.torbedor.router.api.Router

/**
 * 宿主信息：渠道、DG、版本号、通用 URL 参数
 */
interface IHost {
    val applicationContext: Context
    val channelId: String
    val DG: Int
    val appName: String
    val appNameSample: String
    val versionCode: Int
    val versionName: String
    val innerVersion: Int
    val isDebug: Boolean

    fun updateUrlParams(params: MutableMap<String, String>)
}

fun host(): IHost = Router.getInstance().getProvider(IHost::class.java)
