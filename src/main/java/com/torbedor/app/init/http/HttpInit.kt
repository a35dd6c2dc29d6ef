/*
 * Initializer that sets up request signing once, through the run-once guard of its base class.
 */
package com.torbedor.app.init.http

import android.app.Application
import com.torbedor.app.init.BaseInitializer
import s3.RequestSigner

object HttpInit : BaseInitializer() {

    override fun initInner(app: Application) {
        RequestSigner.init()
    }
}
