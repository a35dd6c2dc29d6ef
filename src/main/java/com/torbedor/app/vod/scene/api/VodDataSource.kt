package com.torbedor.app.vod.scene.api

import androidx.lifecycle.LiveData

/** What a video pager shows: the list of its items as it changes. */
interface VodDataSource<T : VodItem> {
    val dataSource: LiveData<List<T>>
}
