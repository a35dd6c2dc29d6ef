/*
 * Exposes a LiveData list of video items of any type that has a uid.
 */
package com.torbedor.app.vod.scene.api

import androidx.lifecycle.LiveData

interface VodDataSource<T : VodItem> {
    val dataSource: LiveData<List<T>>
}
