package com.torbedor.ad.api.router

import com.torbedor.iReader.tools.LOG

/**
 * 广告插件
 */
interface IAdProvider {

    companion object {
        /** The ad plug-in of this app's scenes, set at start. */
        @Volatile
        var pluginId: String? = null
            private set

        fun init(pluginId: String) {
            this.pluginId = pluginId
            LOG.I("IAdProvider", "ad plugin: $pluginId")
        }
    }
}
