/*
 * Maps one short-play episode from a detail response into the two shapes the shelf code stores.
 * convert builds a ReadHistoryModel of type TYPE_SHORT_PLAY for the reading history. toShelfItem
 * builds a ShortPlayShelfItem carrying the same id, name, episode order and count, plus the cover.
 */
package com.torbedor.iReader.bookshelf.coldread

import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import com.torbedor.iReader.bookshelf.item.ShortPlayShelfItem
import com.torbedor.iReader.read.history.model.ReadHistoryModel

object ColdReadHistoryConverter {

    fun convert(item: ShortPlayDetailResponsePage.EpisodeItem): ReadHistoryModel {
        val model = ReadHistoryModel()
        // The play id becomes a string here, while the shelf item below keeps it as an int.
        model.bookId = item.playId.toString()
        model.bookName = item.playName
        model.type = ShortPlayShelfItem.TYPE_SHORT_PLAY
        model.chapIndex = item.order
        // The episode's currentCount is stored as the total chapter count, as toShelfItem also
        // does.
        model.mTotalChapterCount = item.currentCount
        return model
    }

    fun toShelfItem(item: ShortPlayDetailResponsePage.EpisodeItem): ShortPlayShelfItem {
        return ShortPlayShelfItem.Builder()
            .setBookId(item.playId)
            .setBookName(item.playName)
            .setCover(item.playCover)
            .setChapterIndex(item.order)
            .setChapterCount(item.currentCount)
            .build()
    }
}
