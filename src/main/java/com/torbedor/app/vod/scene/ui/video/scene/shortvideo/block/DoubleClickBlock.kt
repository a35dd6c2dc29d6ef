/*
 * Turns a double tap into a like by publishing the same like click event as the like button, but
 * only while the bound episode is not yet liked.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.EpisodeInfoConverter

class DoubleClickBlock : Block() {

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("double_tap", Boolean::class.java).subscribe {
            // Without a bound episode the tap does nothing.
            val episode = getData(ShortPlayDetailResponsePage.EpisodeItem::class.java) ?: return@subscribe
            // An already-liked episode is left alone, so a double tap never removes a like.
            if (!EpisodeInfoConverter.isLiked(episode)) {
                putData("click_event", "like")
            }
        }
    }
}
