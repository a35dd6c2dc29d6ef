/*
 * On each view-holder bind, checks whether the bound episode can be played and, if not, reports it
 * as a click event so the click handlers can act on it.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage

class DataLFragment : Block() {

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            val episode = getData(ShortPlayDetailResponsePage.EpisodeItem::class.java)
            val source = getData(VideoView::class.java)?.dataSource
            // A missing episode raises nothing. An episode with playId 0 or below, no play URL, or
            // no video data source raises data_invalid; for example, playId 0 counts even when a
            // URL is present.
            if (episode != null && (episode.playId <= 0 || episode.playUrl.isNullOrEmpty() || source == null)) {
                putData("click_event", "data_invalid")
            }
        }
    }
}
