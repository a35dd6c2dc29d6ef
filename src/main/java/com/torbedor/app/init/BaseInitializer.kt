/*
 * Runs an initializer's work at most once per instance: the flag is set under a lock before
 * initInner, so later or concurrent calls return at once, even while the first call is running or
 * after it failed.
 */
package com.torbedor.app.init

import android.app.Application

abstract class BaseInitializer {

    @Volatile
    var initialized = false
        private set

    fun init(app: Application) {
        synchronized(this) {
            if (initialized) return
            initialized = true
        }
        initInner(app)
    }

    protected abstract fun initInner(app: Application)

    protected open fun initInnerBlock() {
    }
}
