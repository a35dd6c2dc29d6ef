/*
 * Handles app startup. The attach-base-context hook sets up the Router. initInner then starts the
 * base modules in a fixed order, with utilities first, followed by core, HTTP and account. The ad
 * plugin is loaded by name last.
 */
package com.torbedor.app.init

import android.app.Application
import android.content.Context

import com.torbedor.ad.api.router.IAdProvider
import com.torbedor.app.init.account.AccountInit
import com.torbedor.app.init.http.HttpInit
import com.torbedor.app.init.utils.UtilsInit
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Modules
import com.torbedor.router.api.Router
import core.CoreInit

/**
 * App 初始化入口
 *
 * 职责：
 *  1. onApplicationAttachBaseContext —— Router 初始化
 *  2. initInner 中顺序初始化各基础模块（UtilsInit → CoreInit → HttpInit → AccountInit），随后初始化广告插件
 */
@Module("eva")
@Modules("image", "net", "eva")
object AppInitializer : BaseInitializer() {

    /**
     * UtilsInit runs first because it sets the context and app info. AccountInit also starts core
     * and HTTP itself when their flags are unset.
     */
    override fun initInner(app: Application) {
        UtilsInit.init(app)
        CoreInit.init(app)
        HttpInit.init(app)
        AccountInit.init(app)
        IAdProvider.init("plugin_ad_shortplay_eva")
    }

    /**
     * The base context is unused. Only the Application goes to the Router, with a new
     * RouterInitConfig.
     */
    fun onApplicationAttachBaseContext(app: Application, base: Context) {
        Router.getInstance().init(app, RouterInitConfig())
    }

}
