/*
 * Video entry, also an AdItem, that builds a URL media source with the cover attached. videoId is
 * passed as both the first and third arguments.
 */
package model

import com.bytedance.playerkit.player.source.MediaSource
import v6.AdItem

data class ShortVideoItem(
    val videoId: String,
    val url: String,
    val cover: String
) : AdItem() {

    fun mediaId(): String = videoId

    fun toMediaSource(hardwareDecode: Boolean): MediaSource {
        val source = MediaSource.createUrlSource(videoId, url, videoId)
        source.setCoverUrl(cover)
        return source
    }
}
