package com.torbedor.app.init.http

import android.app.Application
import com.torbedor.app.init.BaseInitializer
import s3.RequestSigner

/**
 * 网络初始化：请求签名用的密钥
 */
object HttpInit : BaseInitializer() {

    override fun initInner(app: Application) {
        RequestSigner.init()
    }
}
