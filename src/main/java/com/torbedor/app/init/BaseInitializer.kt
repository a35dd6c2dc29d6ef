package com.torbedor.app.init

import android.app.Application

/**
 * 模块初始化的基类：init 只执行一次 initInner；initInnerBlock 是在后台线程里做的部分
 */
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

    /**
     * Work that may run off the main thread; nothing by default.
     */
    protected open fun initInnerBlock() {
    }
}
