/*
 * Exposes a live list of episode items plus a request to load the items from start to end for one
 * play.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import androidx.lifecycle.LiveData

interface EpisodeDataSource<T> {

    val vodDataSource: LiveData<out List<T>>

    fun onLoadMore(playId: Int, start: Int, end: Int)
}
