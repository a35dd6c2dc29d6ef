package com.torbedor.app.account.api

import com.torbedor.router.api.Router

/**
 * 账号模块
 */
interface IAccount {

    /**
     * Reads the saved account back.
     */
    fun init()
}

fun account(): IAccount = Router.getInstance().getProvider(IAccount::class.java)
