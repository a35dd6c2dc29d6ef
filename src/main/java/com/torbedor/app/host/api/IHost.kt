/*
 * Contract for app-level values such as context, channel, app name and version, with host()
 * fetching the implementation registered with the router.
 */
package com.torbedor.app.host.api

import android.content.Context
import com.torbedor.router.api.Router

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
