package com.torbedor.app.vod.scene.data.page

/** One page of a paged list: its items and whether another page follows. */
interface Page<T> {
    val list: List<T>
    val hasNext: Boolean
}
