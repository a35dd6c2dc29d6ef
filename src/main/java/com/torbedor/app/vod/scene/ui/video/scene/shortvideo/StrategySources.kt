/*
 * Maps feed items to MediaSources, keeping their order. Episode and short-video items are
 * converted, and any other type, such as ads, is dropped.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import com.bytedance.playerkit.player.source.MediaSource
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.MediaSourceFactory
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import model.ShortVideoItem

fun strategySources(items: List<VodItem>): List<MediaSource> {
    return items.mapNotNull {
        when (it) {
            is ShortPlayDetailResponsePage.EpisodeItem -> MediaSourceFactory.toMediaSource(it, false)
            is ShortVideoItem -> it.toMediaSource(false)
            else -> null
        }
    }
}
