/*
 * Reads and toggles the collect and like state of an EpisodeItem, and converts one into an
 * EpisodeInfo.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeInfo

object EpisodeInfoConverter {

    fun convert(item: ShortPlayDetailResponsePage.EpisodeItem): EpisodeInfo {
        return EpisodeInfo(
            item.playId,
            item.id,
            item.order,
            item.playName,
            item.currentCount,
            isCollected(item),
            isLiked(item)
        )
    }

    fun isCollected(item: ShortPlayDetailResponsePage.EpisodeItem): Boolean {
        // The nested playCollect status wins; the flat collected field is used only when
        // playCollect is null.
        return item.playCollect?.status ?: item.collected
    }

    fun setCollected(item: ShortPlayDetailResponsePage.EpisodeItem, collected: Boolean) {
        item.collected = collected
        item.playCollect?.let {
            // The count moves only on a real change and never drops below zero. Example: status
            // true with count 5, then uncollect, gives 4; a second uncollect leaves 4.
            if (it.status != collected) {
                it.count = (it.count + if (collected) 1 else -1).coerceAtLeast(0)
            }
            it.status = collected
        }
    }

    /**
     * Missing favor data reads as not liked, and setLiked then has nothing to change.
     */
    fun isLiked(item: ShortPlayDetailResponsePage.EpisodeItem): Boolean = item.favor?.status ?: false

    fun setLiked(item: ShortPlayDetailResponsePage.EpisodeItem, liked: Boolean) {
        item.favor?.let {
            if (it.status != liked) {
                it.count = (it.count + if (liked) 1 else -1).coerceAtLeast(0)
            }
            it.status = liked
        }
    }
}
