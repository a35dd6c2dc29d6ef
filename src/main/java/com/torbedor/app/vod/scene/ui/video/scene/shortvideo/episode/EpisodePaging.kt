package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/** Episodes load thirty to a page: episodes 1 to 30 are page 0, 31 to 60 page 1, and so on. */
object EpisodePaging {

    const val PAGE_SIZE = 30

    fun pageIndexOf(order: Int): Int = if (order <= 0) 0 else (order - 1) / PAGE_SIZE
}
