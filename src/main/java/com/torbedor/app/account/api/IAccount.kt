package com.torbedor.app.account.api

import com.torbedor.router.api.Router

interface IAccount {

    fun init()
}

fun account(): IAccount = Router.getInstance().getProvider(IAccount::class.java)
