package com.torbedor.app.account

import com.torbedor.app.account.api.IAccount
import com.torbedor.iReader.account.Account
import com.torbedor.utils.ContextUtils

/**
 * [IAccount] 的实现：iReader 的账号
 */
object AccountProvider : IAccount {

    override fun init() {
        Account.getInstance().init(ContextUtils.getContext(), null)
    }
}
