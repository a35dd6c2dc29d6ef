/*
 * Starts the account module after making sure core is ready, then moves the rest of the work to a
 * background IO coroutine.
 */
package com.torbedor.app.init.account

import android.app.Application

import com.torbedor.app.account.api.account
import com.torbedor.app.init.BaseInitializer
import com.torbedor.app.init.http.HttpInit
import core.CoreInit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AccountInit : BaseInitializer() {

    override fun initInner(app: Application) {
        // Core must be ready before account().init(). HTTP is checked only afterwards.
        if (!CoreInit.initialized) CoreInit.init(app)
        account().init()
        if (!HttpInit.initialized) HttpInit.init(app)

        // initInner returns without waiting for this block.
        GlobalScope.launch(Dispatchers.IO) {
            initInnerBlock()
        }
    }

}
