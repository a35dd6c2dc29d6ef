/*
 * Removes the elements that match a predicate from a mutable list and returns the removed ones in
 * list order.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

object PlayerRecordStore {

    fun <T> removeMatching(list: MutableList<T>, matches: (T) -> Boolean): List<T> {
        val removed = list.filter(matches)
        list.removeAll(removed)
        return removed
    }
}
