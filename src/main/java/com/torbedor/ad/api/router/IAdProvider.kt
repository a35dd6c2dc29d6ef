package com.torbedor.ad.api.router

import com.torbedor.iReader.tools.LOG

interface IAdProvider {

    companion object {
        @Volatile
        var pluginId: String? = null
            private set

        fun init(pluginId: String) {
            this.pluginId = pluginId
            LOG.I("IAdProvider", "ad plugin: $pluginId")
        }
    }
}
