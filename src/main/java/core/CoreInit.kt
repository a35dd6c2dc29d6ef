package core

import android.app.Application
import com.torbedor.app.init.BaseInitializer
import com.torbedor.mmkvstore.KVStorage

/**
 * 核心存储初始化：键值存储
 */
object CoreInit : BaseInitializer() {

    override fun initInner(app: Application) {
        KVStorage.init(app)
    }
}
