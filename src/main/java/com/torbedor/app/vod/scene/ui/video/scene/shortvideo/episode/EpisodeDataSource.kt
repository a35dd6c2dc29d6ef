package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import androidx.lifecycle.LiveData

/** The episodes loaded so far, and a way to load those of a play from start to end. */
interface EpisodeDataSource<T> {

    val vodDataSource: LiveData<out List<T>>

    fun onLoadMore(playId: Int, start: Int, end: Int)
}
