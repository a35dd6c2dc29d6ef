/*
 * Process-wide registry that maps API interfaces to implementation class names and caches one
 * created implementation per interface. init must run before getProvider, which throws
 * IllegalStateException for any interface the config did not list; both methods synchronize on the
 * single instance.
 */
package com.torbedor.router.api

import android.app.Application
import com.torbedor.app.init.RouterInitConfig

class Router private constructor() {

    private val providerClasses = HashMap<Class<*>, String>()
    private val providers = HashMap<Class<*>, Any>()

    var application: Application? = null
        private set

    @Synchronized
    fun init(app: Application, config: RouterInitConfig) {
        application = app
        providerClasses.putAll(config.providers)
    }

    @Synchronized
    fun <T> getProvider(api: Class<T>): T {
        providers[api]?.let { return api.cast(it) }
        val className = providerClasses[api] ?: throw IllegalStateException("no provider of ${api.name}; is Router initialized?")
        val cls = Class.forName(className)
        // A Kotlin object exposes a static INSTANCE field; if that read fails or yields null, the
        // class's no-arg constructor is used instead.
        val instance = runCatching { cls.getField("INSTANCE").get(null) }.getOrNull()
            ?: cls.getDeclaredConstructor().newInstance()
        providers[api] = instance
        return api.cast(instance)
    }

    companion object {
        private val INSTANCE = Router()

        @JvmStatic
        fun getInstance(): Router = INSTANCE
    }
}
