/*
 * Builds player media sources from episode items, choosing between the H.265 and the default URL
 * and setting the decoder type from one process-wide hardware decode flag.
 */
package com.torbedor.app.vod.scene.data

import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.VolcConfig

object MediaSourceFactory {

    /**
     * Shared by all callers and read when each source is built, so changing it affects only
     * sources built afterwards.
     */
    private var hardwareDecode = true

    fun setHardwareDecode(hardwareDecode: Boolean) {
        this.hardwareDecode = hardwareDecode
    }

    fun toMediaSource(item: ShortPlayDetailResponsePage.EpisodeItem, preferH265: Boolean): MediaSource {
        // H.265 is chosen only when hardware decode is on, the caller prefers it and the item has
        // a non-empty H.265 URL; e.g. with hardware decode off, the plain URL is always used.
        val url = if (hardwareDecode && preferH265 && !item.playUrl265.isNullOrEmpty()) item.playUrl265 else item.playUrl
        val source = MediaSource.createUrlSource(item.id.toString(), url ?: "", item.id.toString())
        source.setCoverUrl(item.cover ?: item.playCover)
        source.putExtra("extra_volc_config", VolcConfig().apply {
            playerDecoderType = if (hardwareDecode) 1 else 0
        })
        return source
    }
}
