package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

/** The ad pages kept by the middle-feed ads. */
object PlayerRecordStore {

    /** Takes out of list the items that match and hands them back, in their order. */
    fun <T> removeMatching(list: MutableList<T>, matches: (T) -> Boolean): List<T> {
        val removed = list.filter(matches)
        list.removeAll(removed)
        return removed
    }
}
