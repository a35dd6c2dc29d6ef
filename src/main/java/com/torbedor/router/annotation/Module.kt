package com.torbedor.router.annotation

/**
 * 标记所属的路由模块
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Module(val value: String)
