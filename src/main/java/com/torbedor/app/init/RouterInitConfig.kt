package com.torbedor.app.init

import com.torbedor.app.account.api.IAccount
import com.torbedor.app.host.api.IHost

/**
 * Router 的初始化配置：各接口由哪个类提供
 */
class RouterInitConfig {

    val providers: Map<Class<*>, String> = mapOf(
        IHost::class.java to "com.torbedor.app.provider.Host",
        IAccount::class.java to "com.torbedor.app.account.AccountProvider"
    )
}
