package com.torbedor.app.account

import com.torbedor.app.account.api.IAccount
import com.torbedor.iReader.account.Account
import com.torbedor.utils.ContextUtils

object AccountProvider : IAccount {

    override fun init() {
        Account.getInstance().init(ContextUtils.getContext(), null)
    }
}
