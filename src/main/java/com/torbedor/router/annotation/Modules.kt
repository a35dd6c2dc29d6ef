package com.torbedor.router.annotation

/**
 * 列出应用包含的路由模块
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Modules(vararg val value: String)
