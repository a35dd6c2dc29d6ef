/*
 * Maps an episode order to its 30-item page: orders 1 to 30 give 0, 31 gives 1, and 0 or less also
 * gives 0.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

object EpisodePaging {

    const val PAGE_SIZE = 30

    fun pageIndexOf(order: Int): Int = if (order <= 0) 0 else (order - 1) / PAGE_SIZE
}
