/*
 * One loaded page of items, plus whether another page follows.
 */
package com.torbedor.app.vod.scene.data.page

interface Page<T> {
    val list: List<T>
    val hasNext: Boolean
}
