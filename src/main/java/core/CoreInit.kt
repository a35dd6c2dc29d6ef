package core

import android.app.Application
import com.torbedor.app.init.BaseInitializer
import com.torbedor.mmkvstore.KVStorage

object CoreInit : BaseInitializer() {

    override fun initInner(app: Application) {
        KVStorage.init(app)
    }
}
