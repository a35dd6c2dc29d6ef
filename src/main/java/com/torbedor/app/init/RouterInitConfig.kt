/*
 * Maps two service interfaces to the fully qualified names of their implementing classes.
 */
package com.torbedor.app.init

import com.torbedor.app.account.api.IAccount
import com.torbedor.app.host.api.IHost

class RouterInitConfig {

    val providers: Map<Class<*>, String> = mapOf(
        IHost::class.java to "com.torbedor.app.provider.Host",
        IAccount::class.java to "com.torbedor.app.account.AccountProvider"
    )
}
