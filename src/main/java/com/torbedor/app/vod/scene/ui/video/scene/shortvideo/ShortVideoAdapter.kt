/*
 * Shows ShortVideoItem entries through ShortVideoDelegate, registered once when the adapter is
 * built; callers may register more types.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import com.drakeet.multitype.MultiTypeAdapter
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate.ShortVideoDelegate
import model.ShortVideoItem

open class ShortVideoAdapter : MultiTypeAdapter() {
    init {
        register(ShortVideoItem::class.java, ShortVideoDelegate())
    }
}
