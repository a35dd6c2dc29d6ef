package com.torbedor.app.net

/**
 * URL 参数值：null 写成空串
 */
fun param(value: String?): String = value ?: ""
